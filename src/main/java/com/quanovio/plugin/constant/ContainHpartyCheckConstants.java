/*
 * Shared string constants: the token and appkey append keys, and the codes for JSON or form
 * request transport.
 */
package com.quanovio.plugin.constant;

/**
 * @desc 共享常量
 */
public interface ContainHpartyCheckConstants {

    String APPEND_TOKEN = "token";
    String APPEND_APPKEY = "appkey";

    // 请求方式
    interface callProtocol {
        /** 报文传输-json */
        String CALL_JSON = "0";
        /** 报文传输-form */
        String CALL_FORM = "1";
    }
}
