/*
 * Shared constants: the appended names for token and app key, plus protocol codes where "0" is
 * JSON and "1" is form.
 */
package com.quanovio.plugin.constant;

public interface MultiHpartyCheckConstants {




    String APPEND_TOKEN = "token";
    String APPEND_APPKEY = "appkey";

    // 服务调用协议
    public class callProtocol {
        // json
        public static final String CALL_JSON = "0";
        // form
        public static final String CALL_FORM = "1";
    }
}
