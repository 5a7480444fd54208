/*
 * Paged filter for OAuth2 plugin users. Every criterion is a wrapper type, so an unset one stays
 * null rather than zero.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.portalcommon.model.page.ReqPage;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * OAuth2插件用户分页查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AbilityProvideOauth2ReqBo extends ReqPage {

    private String oauthId;

    private String username;

    private String clientId;

    private Long clusterId;

    private Integer startSwitch;
}
