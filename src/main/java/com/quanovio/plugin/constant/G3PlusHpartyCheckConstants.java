/*
 * Holds the body keys used when appending fields and the protocol codes that choose JSON or form
 * encoding.
 */
package com.quanovio.plugin.constant;

public interface G3PlusHpartyCheckConstants {
    String APPEND_TYPE = "type";
    String APPEND_TOKEN = "token";
    String APPEND_APPKEY = "appkey";
    class callProtocol {

        public static final String CALL_JSON = "0";// json
        public static final String CALL_FORM = "1";// form
    }
}
