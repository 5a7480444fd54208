/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the user whose applications are asked for.
 */
package com.quanovio.authority.application.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectApplicationByUserReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String orgPath;
}
