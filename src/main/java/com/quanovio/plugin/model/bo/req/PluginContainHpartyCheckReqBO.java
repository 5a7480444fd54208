/*
 * Holds the settings of one check tied to a plugin as a plain serializable object with no logic of
 * its own. Lombok's @Data supplies getters, setters, equals, hashCode and toString, while @Builder
 * creates instances by calling the all-arguments constructor below.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.plugin.model.enums.ContainRequestType;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务鉴权
 */
@Data
@Builder
public class PluginContainHpartyCheckReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;
    private Long pluginId;
    /**
     * The constructor and setter keep the caller's array reference rather than a copy, so later
     * changes to that array show through here; Lombok compares arrays by content in equals and
     * hashCode.
     */
    private String[] appRegion;
    private String regionCode;
    private String refreshInterval;
    private String callProtocol;
    private Integer tokenPosition;
    private String tokenHeader;
    private String tokenPath;
    private String tokenRule;
    private String expiresRule;
    private String encryptReq;
    private String decryptRsp;
    private String secret;
    private Integer taskSwitch;
    private Long createUserId;
    private Date createTime;
    private Long updateUserId;
    private Date updateTime;
    private ContainRequestType type;
    private String tcu;
    private String appends;
    public PluginContainHpartyCheckReqBO(Long pluginHpartyCheckId, Long pluginId, String[] appRegion, String regionCode, String refreshInterval, String callProtocol, Integer tokenPosition, String tokenHeader, String tokenPath, String tokenRule, String expiresRule, String encryptReq, String decryptRsp, String secret, Integer taskSwitch, Long createUserId, Date createTime, Long updateUserId, Date updateTime, ContainRequestType type, String tcu, String appends) {
        this.pluginHpartyCheckId = pluginHpartyCheckId;
        this.pluginId = pluginId;
        this.appRegion = appRegion;
        this.regionCode = regionCode;
        this.refreshInterval = refreshInterval;
        this.callProtocol = callProtocol;
        this.tokenPosition = tokenPosition;
        this.tokenHeader = tokenHeader;
        this.tokenPath = tokenPath;
        this.tokenRule = tokenRule;
        this.expiresRule = expiresRule;
        this.encryptReq = encryptReq;
        this.decryptRsp = decryptRsp;
        this.secret = secret;
        this.taskSwitch = taskSwitch;
        this.createUserId = createUserId;
        this.createTime = createTime;
        this.updateUserId = updateUserId;
        this.updateTime = updateTime;
        this.type = type;
        this.tcu = tcu;
        this.appends = appends;
    }

    /**
     * Lets code create an empty instance and fill it through setters; every field then starts as
     * null.
     */
    public PluginContainHpartyCheckReqBO() {
    }
}
