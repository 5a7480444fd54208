/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * one application.
 */
package com.quanovio.authority.application.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectByApplicationCodeRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private ApplicationBO applicationBO;
}
