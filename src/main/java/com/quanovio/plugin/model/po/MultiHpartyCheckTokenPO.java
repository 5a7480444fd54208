package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A company account of a multiTokenHPC plugin (table multi_hparty_check_token) and its token; the
 * gateway's synced copy has the same fields. callProtocol is "0" (JSON) or "1" (form).
 */
@Data
public class MultiHpartyCheckTokenPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long hpartyCheckTokenId;

    private Long pluginId;

    private String orgId;

    private String companyName;

    private String userName;

    private String userPassword;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String accessToken;

    private String regionCode;

    private String callProtocol;

    private Integer isRunning;

    private Date expiresIn;

    private Date createTime;

    private Date updateTime;
}
