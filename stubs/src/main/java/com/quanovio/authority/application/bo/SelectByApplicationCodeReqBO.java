/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an application code.
 */
package com.quanovio.authority.application.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectByApplicationCodeReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationCode;
}
