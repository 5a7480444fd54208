/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an e-mail code request or check; key is the token.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginGetEmailVfCodeReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String vfCode;
    private String emailTo;
}
