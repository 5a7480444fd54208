/*
 * Holds string constants: a captcha storage key, the captcha request path, a login error key
 * prefix and two registration keys.
 */
package com.zenronix.umc.security.constants;

public class CustomConstants {
    /**
     * 保存验证码key
     */
    public static final String STORE_CODE = "captcha_code";

    /**
     * 验证码请求
     */
    public static final String REQUEST_MAPPING = "/umc/users/signup/captcha";
    /**
     * 登录错误缓存
     */
    public static final String ERROR_LOGIN = "error_";


    public static final String PERSONAL = "register:personal";
    public static final String COMPANY = "register:company";
}
