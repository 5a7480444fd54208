/*
 * Token-row fields such as hpartyCheckTokenId, accessToken and isRunning sit flat beside the
 * plugin's settings (tokenPath, refreshInterval, callProtocol, taskSwitch, tokenHeader), so one
 * object carries both. Every numeric field is a wrapper, so unset values stay null.
 */
package com.quanovio.plugin.model.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * G3Plus token记录及其插件配置（刷新任务参数）
 */
@Data
public class G3PlusHpartyCheckTokenVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long hpartyCheckTokenId;

    private Long pluginId;

    private String clientId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String accessToken;

    private String tokenPath;

    private String regionCode;

    private String refreshInterval;

    private Integer isRunning;

    private Integer callProtocol;

    private Integer taskSwitch;

    private String tokenHeader;
}
