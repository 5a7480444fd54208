/*
 * Shared security strings: Ant-style path patterns for signup, no-auth and HTML requests, plus
 * prefixes and response codes.
 */
package com.quanovio.plugin.security.constants;

public interface SercurityConstants {
    String PREFIX="URL_";

    String UNLOGIN="unLogin";

    String SIGNUP="/**/users/signup/**";

    String NOAUTH="/**/noauth/**";

    String GENERAL_TOKEN="123";

    String HTML="**.html";

    String LOGIN_FORBIDDEN = "AE401";

    String RESP_CODE_LOGIN_ERROR = "4001";

}
