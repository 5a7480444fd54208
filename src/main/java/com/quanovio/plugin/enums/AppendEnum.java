/*
 * Fixed set of four constants, each carrying a lowercase string code that the constructor sets
 * once and getCode returns.
 */
package com.quanovio.plugin.enums;

public enum AppendEnum {

    /**
     * token
     */
    TOKEN("token"),
    /**
     * type
     */
    TYPE("type"),
    /**
     * appkey
     */
    APPKEY("appkey"),
    /**
     * username
     */
    USERNAME("username");

    private final String code;

    public String getCode() {
        return code;
    }

    AppendEnum(String code) {
        this.code = code;
    }
}
