/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * password change, table auth_stub_user: stores the new password and clears the initial-password mark. Only the
 * change without code check (skipVfPWD "1") is served.
 */
package com.quanovio.authority.user.service;

import cn.hutool.crypto.digest.DigestUtil;

import com.quanovio.authority.user.bo.ChangePwdWebReqBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ChangePwdByUserIdWebService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public void changePasswordByUserId(ChangePwdWebReqBO reqBO) {
        if (!"1".equals(reqBO.getSkipVfPWD())) {
            throw new ZTBusinessException("验证码校验不可用");
        }
        jdbcTemplate.update("update auth_stub_user set password = ?, initial_password = null where user_id = ?",
                DigestUtil.sha256Hex(reqBO.getPasswordReq()), Long.valueOf(reqBO.getUserIdReq()));
    }
}
