/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a picture code request or check; ip is the cache key.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginGetPicVfCodeReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ip;
    private String vfCode;
}
