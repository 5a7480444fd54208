/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * picture codes. The code is kept in Redis for 5 minutes under "picVfCode_" + the request's key and can be checked once.
 */
package com.quanovio.authority.login.service;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;

import com.quanovio.authority.login.bo.LoginGetPicVfCodeReqBO;
import com.quanovio.authority.login.bo.LoginGetPicVfCodeRspBO;
import com.quanovio.plugin.cache.CacheClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginGetPicVfCodeService {

    public static final String KEY_PREFIX = "picVfCode_";

    @Autowired
    private CacheClient cacheClient;

    public LoginGetPicVfCodeRspBO getPicVfCode(LoginGetPicVfCodeReqBO reqBO) {
        LineCaptcha captcha = CaptchaUtil.createLineCaptcha(120, 40, 4, 20);
        cacheClient.set(KEY_PREFIX + reqBO.getIp(), captcha.getCode(), 300);
        LoginGetPicVfCodeRspBO rspBO = new LoginGetPicVfCodeRspBO();
        rspBO.setCode("0");
        rspBO.setMessage("成功");
        rspBO.setVfCodeImg(captcha.getImageBase64Data());
        return rspBO;
    }

    public LoginGetPicVfCodeRspBO checkVfCode(LoginGetPicVfCodeReqBO reqBO) {
        LoginGetPicVfCodeRspBO rspBO = new LoginGetPicVfCodeRspBO();
        Object code = cacheClient.get(KEY_PREFIX + reqBO.getIp());
        if (code == null) {
            rspBO.setCode("1");
            rspBO.setMessage("验证码已失效，请刷新");
        } else if (!code.toString().equalsIgnoreCase(reqBO.getVfCode())) {
            rspBO.setCode("1");
            rspBO.setMessage("验证码错误");
        } else {
            cacheClient.delete(KEY_PREFIX + reqBO.getIp());
            rspBO.setCode("0");
            rspBO.setMessage("成功");
        }
        return rspBO;
    }
}
