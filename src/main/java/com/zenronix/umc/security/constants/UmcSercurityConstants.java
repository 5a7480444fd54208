/*
 * Collects constants shared by the security code: URL patterns, response codes, request header
 * names and a header value, and login verification type numbers; because it is an interface, each
 * field is implicitly public static final.
 */
package com.zenronix.umc.security.constants;

public interface UmcSercurityConstants {

    String PREFIX="URL_";
    /**
     * 用户未登录
     */
    String UNLOGIN="unLogin";
    /**
     * 注册
     */
    String SIGNUP="/**/users/signup/**";

    /**
     *  开放权限
     */
    String NOAUTH="/**/noauth/**";

    /**
     * 监控接口
     */
    String HEALTH="/actuator/health$";

    /**
     * 授权
     */
    String OAUTH="/**/oauth/**";

    /**
     * 临时通用的token
     */
    String GENERAL_TOKEN="123";

    /**
     * html
     */
    String HTML="**.html";

    String LOGIN_FORBIDDEN="AE401";

    String SSO_LOGIN_FORBIDDEN="AE4001";

    String SSO_CHECK_LOGIN_FAIL="AE4001FAIL";

    String MENU_FORBIDDEN="AE403";

    String ER_MENU_FORBIDDEN="AE4003";

    String RESP_CODE_LOGIN_ERROR="4001";


    String USER_MENU_CODE_HEAD_KEY ="menu-code";

    String USER_SYSTEM_SOURCE_HEAD_KEY="system-source";

    String USER_SYSTEM_SOURCE_HEAD_VALUE="pc";

    /**
     * The verification types are distinct ints from 0 to 3, and 0 is the one meaning no
     * verification is needed.
     */
    int LOGIN_VF_TYPE_CODE=1;
    int LOGIN_VF_TYPE_CAPTCHA=2;
    int LOGIN_VF_TYPE_MOBILE=3;
    int LOGIN_VF_TYPE_NONEED = 0;
}
