/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an application (子系统).
 */
package com.quanovio.authority.application.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApplicationBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationName;
    private String isExt;
    private String applicationCode;
    private String url;
}
