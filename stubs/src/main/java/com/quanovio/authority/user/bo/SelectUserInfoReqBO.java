/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user id.
 */
package com.quanovio.authority.user.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectUserInfoReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
}
