/*
 * Request carrying a username, a timestamp and a signature for the access-token check.
 */
package com.quanovio.plugin.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ZSCheckPluginAccessTokenReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String timestamp;
    private String sign;
}
