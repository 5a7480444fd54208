/*
 * Shared string constants for security filters, including ant-style path patterns and a fixed
 * token.
 */
package com.quanovio.plugin.security.constants;

public interface SercurityConstants {

    String PREFIX = "URL_";
    String UNLOGIN = "unLogin";
    String SIGNUO = "/**/users/signup/**";
    String GENERAL_TOKEN="123";
    String HTML="**.html";

}
