package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A JD account of a jdHpartyCheck plugin (table jd_hparty_check_token) and its token. isRunning: 0
 * checked out, 1 refreshed, 2 last refresh failed, 3 deleted.
 */
@Data
public class JdHpartyCheckTokenPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long jdHpartyCheckTokenId;

    private Long pluginId;

    private String orgid;

    private String companyName;

    private String userName;

    private String userPassword;

    private String accessToken;

    private Date expiresIn;

    private Integer isRunning;

    private String clientId;

    private String regionCode;

    private Date createTime;

    private Date updateTime;
}
