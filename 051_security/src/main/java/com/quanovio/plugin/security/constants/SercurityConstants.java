/*
 * Shared string constants for the security module: a permission prefix, an "unLogin" marker and
 * two URL paths.
 */
package com.quanovio.plugin.security.constants;

public class SercurityConstants {
    /**
     * 权限前缀
     */
    public static final String PREFIX = "URL_";

    public static final String UNLOGIN = "unLogin";
    /**
     * 注册的接口路径
     */
    public static final String SIGNUO = "/users/signup";

    public static final String DEMO = "/demo/";
}
