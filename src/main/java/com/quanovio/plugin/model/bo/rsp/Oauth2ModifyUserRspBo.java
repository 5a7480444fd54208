/*
 * success is a Boolean wrapper, so an unset flag stays null rather than false; result is a plain
 * string.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * OAuth2插件用户操作结果
 */
@Data
public class Oauth2ModifyUserRspBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean success;

    private String resultCode;

    private String resultMessage;

    private String result;
}
