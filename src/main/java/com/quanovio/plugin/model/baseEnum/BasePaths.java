/*
 * Holds the fixed path prefixes used to address values in the context. Loop helpers build
 * temporary variable paths by appending "." and a name to PATH_VARIABLE.
 */
package com.quanovio.plugin.model.baseEnum;

public enum  BasePaths {

    /**临时引用的路径，即返回对象**/
    PATH_TEMPRETURNOBJECT("$.system.variable.tempReturnObject"),

    /** null常量**/
    PATH_NULL("$.null"),

    /** 前置基础路径**/
    PATH_BASHPATH("$."),

    /** 前置变量路径**/
    PATH_VARIABLE("$.system.variable");

    private final String code;

    BasePaths(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
