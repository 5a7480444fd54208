package com.quanovio.plugin.model.bo.rsp;

import com.quanovio.plugin.model.po.AbilityProvideOauthPo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * OAuth2插件用户列表项: the row, its token's remaining life and its app
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AbilityProvideOauth2RspBo extends AbilityProvideOauthPo {
    private static final long serialVersionUID = 1L;

    private String accessTokenExpiresIn;

    private String appCode;

    private Long appId;
}
