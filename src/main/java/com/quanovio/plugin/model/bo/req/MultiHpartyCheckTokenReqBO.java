package com.quanovio.plugin.model.bo.req;

import com.quanovio.plugin.enums.MultiRequestType;

import java.io.Serializable;

import lombok.Data;

/**
 * An account of a multiTokenHPC plugin as the screens (with the plugin's id) and the company
 * message push send it (type put, modify or delete for modifycompanymsg).
 */
@Data
public class MultiHpartyCheckTokenReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long hpartyCheckTokenId;

    private Long pluginId;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String companyName;

    private String orgId;

    private String username;

    private String password;

    private MultiRequestType type;
}
