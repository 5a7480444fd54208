/*
 * Lists the three public parameter keys, each holding the literal string code returned by getCode.
 */
package com.quanovio.plugin.enums;

/**
 * G3Plus 公参属性
 */
public enum G3PlusAppendEnum {

    TOKEN("token"),
    TYPE("type"),
    APPKEY("appkey");

    private final String code;

    public String getCode() {
        return code;
    }

    G3PlusAppendEnum(String code) {
        this.code = code;
    }
}
