/*
 * Two constants, JSON and FROM, mapped to the Integer codes 0 and 1 through getCode.
 */
package com.quanovio.plugin.enums;

public enum  CallProtocolEnum {

    JSON(0),
    FROM(1);

    private final Integer code;

    public Integer getCode() {
        return code;
    }

    CallProtocolEnum(Integer code) {
        this.code = code;
    }
}
