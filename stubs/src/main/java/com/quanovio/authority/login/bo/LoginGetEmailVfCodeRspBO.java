/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an e-mail code result; code "0" is success.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginGetEmailVfCodeRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String vfCode;
}
