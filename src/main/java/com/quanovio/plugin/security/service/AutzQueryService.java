package com.quanovio.plugin.security.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.constants.CustomConstants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The position captcha of a session (login.vfType 2), kept in the cache under "captcha_code" + session id.
 */
@Service
public class AutzQueryService {

    @Autowired
    private CacheClient cacheClient;

    /** the position the session's captcha expects */
    public Integer getCurrentIdCaptcha(String sessionId) {
        Object code = cacheClient.get(CustomConstants.STORE_CODE + sessionId);
        if (code == null) {
            throw new ZTBusinessException("验证码已失效，请刷新");
        }
        return Integer.valueOf(code.toString());
    }

    /** the captcha was used: it cannot be used again */
    public void putCurrentIpCode(String sessionId) {
        cacheClient.delete(CustomConstants.STORE_CODE + sessionId);
    }
}
