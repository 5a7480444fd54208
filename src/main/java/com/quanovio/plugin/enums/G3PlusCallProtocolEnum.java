/*
 * Gives each call protocol constant an Integer code, JSON as 0 and FROM as 1, read through
 * getCode.
 */
package com.quanovio.plugin.enums;

/**
 * g3plus 调用协议  json，-  form  -
 */
public enum G3PlusCallProtocolEnum {

    JSON(0),
    FROM(1);


    private final Integer code;

    public Integer getCode() {
        return code;
    }

    G3PlusCallProtocolEnum(Integer code) {
        this.code = code;
    }
}
