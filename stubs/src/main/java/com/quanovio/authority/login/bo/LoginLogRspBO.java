/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the token of the last login.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginLogRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String authToken;
}
