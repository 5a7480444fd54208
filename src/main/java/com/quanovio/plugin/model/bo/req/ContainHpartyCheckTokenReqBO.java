/*
 * Request about one account token record under a plugin. type holds a ContainRequestType value,
 * and the other fields carry the account's identifiers, its oapkey, the request message and a
 * running flag.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.plugin.model.enums.ContainRequestType;

import lombok.Data;

import java.io.Serializable;

/**
 * 账号token拓展信息请求
 */
@Data
public class ContainHpartyCheckTokenReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private ContainRequestType type;

    private Long hpartyCheckTokenId;

    private Long pluginId;

    private String accName;

    private String accId;

    private String oapkey;

    private String reqMsg;

    private Integer isRunning;
}
