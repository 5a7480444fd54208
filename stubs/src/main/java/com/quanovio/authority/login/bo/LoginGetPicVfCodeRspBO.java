/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a picture code: code "0" is success, vfCodeImg the PNG as a data URI, cacheCode the key to send back.
 */
package com.quanovio.authority.login.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginGetPicVfCodeRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private String cacheCode;
    private String vfCodeImg;
}
