package com.quanovio.abilitycommon.model.bo.system;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the gateway library's incoming request: HTTP headers, body bytes, caller IP.
 */
@Data
public class TlogReqHeader {

    private Map<String, String> headersMap = new HashMap<>();

    private byte[] reqData;

    private String fromIp;

    /**
     * The JSON body parsed (null when there is none).
     */
    public Object getReqObj(MsgContext msgContext) {
        return reqData == null || reqData.length == 0 ? null : JSON.parse(new String(reqData, StandardCharsets.UTF_8));
    }
}
