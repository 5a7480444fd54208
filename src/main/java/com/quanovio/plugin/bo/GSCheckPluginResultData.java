/*
 * Result of the access-token check: a code, a message and, on success only, a token, built through
 * the two static factories.
 */
package com.quanovio.plugin.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * 国采认证插件返回：resultCode "00" 成功（accessToken），"02" 参数缺失，"07" 系统异常，"99" 应用不合法
 */
@Data
public class GSCheckPluginResultData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resultCode;
    private String resultMsg;
    private String accessToken;

    public static GSCheckPluginResultData success(String token) {
        // success reuses error to set code "00" and its message, then adds the token. Results
        // built by error keep accessToken null.
        GSCheckPluginResultData result = error("00", "执行成功");
        result.setAccessToken(token);
        return result;
    }

    public static GSCheckPluginResultData error(String code, String msg) {
        GSCheckPluginResultData result = new GSCheckPluginResultData();
        result.setResultCode(code);
        result.setResultMsg(msg);
        return result;
    }
}
