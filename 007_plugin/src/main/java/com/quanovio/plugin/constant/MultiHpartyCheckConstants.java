/*
 * Holds the field names the token plugin appends to request bodies, plus its call-protocol codes.
 */
package com.quanovio.plugin.constant;

public interface MultiHpartyCheckConstants {
    String APPEND_TOKEN = "token";
    String APPEND_APPKEY = "appkey";

    interface callProtocol{
        // 0: json,1:form表单
        String CALL_JSON = "0";
        String CALL_FORM = "1";
    }
}
