/*
 * Shared constants: a storage key name, the signup captcha request path, a key prefix, two
 * register keys, three integer login verification-type codes (0, 1, 2) and the names of the
 * call-system, request-time and key fields.
 */
package com.quanovio.plugin.security.constants;

public class CustomConstants {

    public static final String STORE_CODE = "captcha_code";
    public static final String REQUEST_MAPPING = "/umc/users/signup/captcha";
    public static final String ERROR_LOGIN = "error_";
    public static final String PERSONAL = "register:personal";
    public static final String COMPANY = "register:company";

    /**
     * 登录验证方式，短信验证
     */
    public static final int LOGIN_VF_TYPE_CODE = 1;
    /**
     * 登录验证方式，图片验证码
     */
    public static final int LOGIN_VF_TYPE_CAPTCHA = 2;

    /**
     * 无需验证
     */
    public static final int LOGIN_VF_TYPE_NONEED = 0;


    /**
     * 调用方
     */
    public static final String CALL_SYSTEM = "CallSystem";

    /**
     * 请求时间
     */
    public static final String REAUEST_TIME = "requestTime";

    public static final String KEY = "key";

}
