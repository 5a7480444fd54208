/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * e-mail codes. A 6-digit code is kept in Redis for 5 minutes under "emailVfCode_" + the key (the token) and can be
 * checked once.
 */
package com.quanovio.authority.login.service;

import cn.hutool.core.util.RandomUtil;

import com.quanovio.authority.login.bo.LoginGetEmailVfCodeReqBO;
import com.quanovio.authority.login.bo.LoginGetEmailVfCodeRspBO;
import com.quanovio.plugin.cache.CacheClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginGetEmailVfCodeService {

    public static final String KEY_PREFIX = "emailVfCode_";

    @Autowired
    private CacheClient cacheClient;

    public LoginGetEmailVfCodeRspBO getEmailVfCode(LoginGetEmailVfCodeReqBO reqBO) {
        String vfCode = RandomUtil.randomNumbers(6);
        cacheClient.set(KEY_PREFIX + reqBO.getKey(), vfCode, 300);
        LoginGetEmailVfCodeRspBO rspBO = new LoginGetEmailVfCodeRspBO();
        rspBO.setCode("0");
        rspBO.setVfCode(vfCode);
        return rspBO;
    }

    public LoginGetEmailVfCodeRspBO checkEmailVfCode(LoginGetEmailVfCodeReqBO reqBO) {
        Object vfCode = cacheClient.get(KEY_PREFIX + reqBO.getKey());
        LoginGetEmailVfCodeRspBO rspBO = new LoginGetEmailVfCodeRspBO();
        if (vfCode != null && vfCode.equals(reqBO.getVfCode())) {
            cacheClient.delete(KEY_PREFIX + reqBO.getKey());
            rspBO.setCode("0");
        } else {
            rspBO.setCode("1");
        }
        return rspBO;
    }
}
