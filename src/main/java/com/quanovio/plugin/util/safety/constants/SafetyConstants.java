/*
 * Holds the parameter names that SignUtil strips before signing and the encoding and key pattern
 * that SecurityUtil uses; the private constructor blocks instantiation. SECRET_KEY_REGEX demands
 * one or more ASCII letters or digits, so an empty key, or one with symbols or non-ASCII letters,
 * fails checkParam.
 */
package com.quanovio.plugin.util.safety.constants;

public class SafetyConstants {

    // 参数中接口签名
    public static final String PARAM_SIGN = "sign";
    // 参数中第三方systemname
    public static final String PARAM_APPID = "appId";
    // 参数中同步数据
    // 业务数据报文
    public static final String PARAM_SYNCDATA = "syncData";
    // 参数中时间戳
    public static final String PARAM_TIMESTAMP = "timestamp";
    //APIPUSH AOP方法名
    public static final String AOP_API_PUSH = "apiPush";
    //API pull注解
    public static final String AOP_API_PULL = "apiPull";

    //AES加解密符合规则的秘钥
    public static final int SECRET_KEY_LENGTH = 32;
    //AES加解密字符串编码
    public static final String SECRET_KEY_ENCODING = "UTF-8";
    //数据接收方验证数据有效性的有效时间变量(1分钟)
    public static final int DATA_VALID_TIME = 60000;
    //AES秘钥校验正则表达式
    public static final String SECRET_KEY_REGEX = "^[a-z0-9A-Z]+$";
    //第三方定义的请求协议方式
    public static final String REQUEST_PROTOCOL_METHOD = "POST";
    //定义报文字符集类型
    public static final String CHARACTER_SET = "UTF-8";


    /**
     * 禁止创建对象
     */
    private SafetyConstants() {
    }
}
