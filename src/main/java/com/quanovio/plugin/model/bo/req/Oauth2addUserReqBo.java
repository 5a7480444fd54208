/*
 * Holds the username, client id, cluster id and password needed to create one OAuth2 plugin user.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 创建OAuth2插件用户请求
 */
@Data
public class Oauth2addUserReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;

    private String clientId;

    private Long clusterId;

    private String password;
}
