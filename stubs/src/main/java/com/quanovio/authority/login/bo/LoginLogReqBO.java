/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a login name and system type.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginLogReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginName;
    private String loginSystemType;
}
