/*
 * Fixed lower-case payload parameter names; each constant carries its key text, which getCode
 * returns unchanged, such as appkey for APPKEY.
 */
package com.quanovio.plugin.model.enums;

/**
 * payload内参数名称，如果token配置的append属性中不存在用户自定义的，默认添加token
 */
public enum AppendEnum {

    TOKEN("token"),

    /**
     * 鉴权方式
     */
    TYPE("type"),
    APPKEY("appkey");



    private final String code;

    AppendEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
