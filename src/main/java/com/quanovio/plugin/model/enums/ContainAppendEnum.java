/*
 * Enumerates three constants, each holding a fixed lowercase string code that getCode returns
 * unchanged.
 */
package com.quanovio.plugin.model.enums;

public enum ContainAppendEnum {


    TOKEN("token"),

    TYPE("type"),

    APPKEY("appkey");


    private final String code;

    ContainAppendEnum(String code) {
        this.code = code;
    }


    public String getCode() {
        return code;
    }
}
