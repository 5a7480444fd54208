/*
 * Carries the fields of one login request as a serializable bean, with Lombok generating
 * accessors, equals and hashCode over every field.
 */
package com.quanovio.plugin.security.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录入参; passWord is AES-encrypted with login.originalKey.
 */
@Data
public class LoginReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginName;
    private String passWord;
    private String vfCode;
    private String cacheCode;
    private Long userId;
    private String loginSource;
    private String loginSystemType;
    private String noVerificationFlag;
    private String sid;
}
