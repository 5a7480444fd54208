/*
 * Pairs each numeric result code with a Chinese message; SecurityUtil passes only getMsg() text
 * into InterfaceException.
 */
package com.quanovio.plugin.util.safety.constants;

/**
 * 错误码枚举类
 */


public enum SafetyErrorCode {

    //=============================成功码=======================================
    SUCCESS(1000, "成功"),



    INTER_ERROR(9999, "服务器内部异常"),
    // 9015签名校验异常
    SIGN_CHECK_ERROR(9015, "签名校验异常"),
    //9033时间戳校验异常
    TIMESTAMP_ERROR(9033, "时间戳校验异常"),
    //3011内容主体为空
    CONTENT_EMPTY_ERROR(3011, "内容主体为空"),
    //3012秘钥格式错误
    SECRET_KEY_ERROR(3012, "密钥格式错误"),
    //3013密文解密异常
    SECRET_DECODE_ERROR(3013, "密文解密异常"),
    //3014内容加密异常
    CONTENT_ENCODE_ERROR(3014, "内容加密异常"),
    //3015API请求异常
    REQUEST_SERVER_ERROR(3015, "API请求异常"),
    // 3016同步数据为空
    ERR_9006(3016, "同步数据为空");

    /**
     * 错误码
     */
    public int code;
    /**
     * 错误信息
     */
    public String msg;

    SafetyErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    public int getCode() {
        return code;
    }

    /**
     * 获取code的字符
     */
    public String getStrCode() {
        // Gives the decimal text of the code, so 3011 becomes "3011".
        return this.code + "";
    }


    /**
     * code and msg live on the shared enum constant, so a setter changes them for every user of
     * that constant in the JVM.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
