package com.quanovio.plugin.constant;

public interface HpartyCheckConstants {

    /**
     * Compared with the CallProtocolEnum value of the cached token: 0 sends JSON, 1 sends a form.
     */
    class callProtocol {
        public static final String CALL_JSON = "0";
        public static final String CALL_FORM = "1";
    }

    /**
    * @Description: 追加参数列表值
     * type           请求体内类型
     * token          请求头或请求体内token
     * appKey         请求体内appKey
     * APPEND_USERNAME      请求用户名称放入上下文
    */
    String APPEND_TYPE = "type";
    String APPEND_TOKEN = "token";
    String APPEND_APPKEY = "appkey";
    String APPEND_USERNAME = "username";

}
