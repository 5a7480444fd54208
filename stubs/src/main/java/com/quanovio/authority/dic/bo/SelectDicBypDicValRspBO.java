/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a plain result.
 */
package com.quanovio.authority.dic.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectDicBypDicValRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
}
