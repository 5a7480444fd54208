/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * one login to record.
 */
package com.quanovio.authority.logger.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SaveLoginLogReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginName;
    private String macOs;
    private String browser;
    private String host;
    private Long tenantId;
    private String authToken;
    private String loginSystemType;
}
