/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a password change; skipVfPWD "1" skips the code check.
 */
package com.quanovio.authority.user.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChangePwdWebReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vfCode;
    private String userIdReq;
    private String passwordReq;
    private String skipVfPWD;
}
