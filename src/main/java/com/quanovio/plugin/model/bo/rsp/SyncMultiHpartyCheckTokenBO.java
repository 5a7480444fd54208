package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * An account's token as the gateways receive it (sync table multi_hparty_check_token).
 */
@Data
public class SyncMultiHpartyCheckTokenBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String orgId;

    private String accessToken;

    private String clientId;

    private String regionCode;

    private int callProtocol;

    private String userName;

    private String companyName;
}
