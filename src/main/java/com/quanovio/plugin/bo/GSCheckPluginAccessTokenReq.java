/*
 * Request carrying a supplier code, an app key and the hashed app secret for the access-token
 * check.
 */
package com.quanovio.plugin.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class GSCheckPluginAccessTokenReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String supplierCode;
    private String appKey;
    /** MD5 of the app secret */
    private String appSecret;
}
