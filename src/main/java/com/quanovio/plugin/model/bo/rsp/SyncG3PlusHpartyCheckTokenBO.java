/*
 * Five fields of the token row. HpartyCheckTokenPO holds callProtocol as a String, but here it is
 * an Integer, so copying between them needs a conversion.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * g3plus_hparty_check_token row as the gateways receive it
 */
@Data
public class SyncG3PlusHpartyCheckTokenBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String regionCode;

    private String clientId;

    private String accessToken;

    private Integer callProtocol;
}
