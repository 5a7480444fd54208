package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A JD account's token as the gateways receive it (sync table jd_hparty_check_token and the refresh
 * notice), with its plugin's clientId and regionCode.
 */
@Data
public class SyncJdHpartyCheckTokenBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long jdHpartyCheckTokenId;

    private Long pluginId;

    private String orgid;

    private String companyName;

    private String userName;

    private String accessToken;

    private Date expiresIn;

    private Integer isRunning;

    private String clientId;

    private String regionCode;
}
