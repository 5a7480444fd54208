/*
 * Identifies an OAuth2 plugin user by oauthId and carries that user's old and new passwords.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * OAuth2插件用户修改请求
 */
@Data
public class Oauth2ModifyUserReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oauthId;

    private String oldPassword;

    private String newPassword;
}
