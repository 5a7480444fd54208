/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a token and its user.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginExpTimeReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private Long userId;
    private String loginSource;
}
