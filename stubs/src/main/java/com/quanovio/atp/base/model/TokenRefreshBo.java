package com.quanovio.atp.base.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the platform base library's token refresh request (handleTokenRefresh input).
 */
@Data
public class TokenRefreshBo {

    private List<Long> pluginIds;

    private String orgId;
}
