/*
 * Carries a response code and description, a user id, a result type and a redirect URL; Lombok
 * @Data generates the accessors.
 */
package com.zenronix.umc.security.base;

import java.io.Serializable;

import lombok.Data;

@Data
public class UmcUserCheckSqlAuthTokenRspBo implements Serializable {

    private static final long serialVersionUID = -3613520655229419642L;

    private String respCode;

    private String respDesc;

    private Long userId;

    private String resultType;

    private String redirectUrl;
}
