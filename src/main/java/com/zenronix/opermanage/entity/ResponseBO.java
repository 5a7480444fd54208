/*
 * Serializable reply holder with a text status code, a message and a data payload of any type.
 */
package com.zenronix.opermanage.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 响应: code "0" success, "-1" failure.
 */
@Data
public class ResponseBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private Object data;
}
