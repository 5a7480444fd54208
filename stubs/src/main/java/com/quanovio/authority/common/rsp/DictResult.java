/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a plain result with code, message and data.
 */
package com.quanovio.authority.common.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class DictResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private Object data;
}
