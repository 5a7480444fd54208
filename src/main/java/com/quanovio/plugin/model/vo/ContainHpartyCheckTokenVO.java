package com.quanovio.plugin.model.vo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString. The int flags default to 0, so an
 * unset flag reads as 0, never null.
 */
@Data
public class ContainHpartyCheckTokenVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long hpartyCheckTokenId;

    private Long pluginId;

    private String accName;

    private String accId;

    private String oapkey;

    private String reqMsg;

    private String tokenRule;

    private String tokenPath;

    private String expiresRule;

    private String encryptReq;

    private String decryptRsp;

    private String secret;

    private int isRunning;

    private String callProtocol;

    private String tokenHeader;

    private String refreshInterval;

    private int taskSwitch;

    private Date expiresIn;

    private Date updateTime;
}
