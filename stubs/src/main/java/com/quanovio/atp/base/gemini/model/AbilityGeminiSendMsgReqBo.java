package com.quanovio.atp.base.gemini.model;

import lombok.Data;

/**
 * Stand-in for the platform base library's alert message (token refresh outcome of a plugin).
 */
@Data
public class AbilityGeminiSendMsgReqBo {

    private String pluginName;

    private Boolean status;

    private String errorMsg;

    private Object data;
}
