/*
 * Spring bean holding JWT settings. The secret and the two timeout URLs are injected from
 * cms.jwt.* properties when the bean is created. The token parameter name and the two redirect
 * paths start with fixed defaults. Every value can be replaced through its setter.
 */
package com.quanovio.plugin.security.filter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @desc: jwt属性配置
 */
@Component
public class JwtProperties {

    /**
     * The secret and both timeout URLs use placeholders with no default, so each cms.jwt key must
     * resolve from configuration. The two timeout URLs are also public fields alongside their
     * accessors.
     */
    @Value("${cms.jwt.secret}")
    private String secret;
    /**
     * 请求参数中，token的key_name
     */
    private String headTokenKey = "auth-token";
    /**
     * 静态资源
     */
    private String staticResources = "/403.html";
    /**
     * 检验失败后，重定向的功能url
     */
    private String redirectUrl = "/403.html";

    /**
     * 登录超时
     */
    @Value("${cms.jwt.overTimeUrl}")
    public String overTimeUrl;
    /**
     * 登录超时提前判断
     */
    @Value("${cms.jwt.updateOverTimeUrl}")
    public String updateOverTimeUrl;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getHeadTokenKey() {
        return headTokenKey;
    }

    public void setHeadTokenKey(String headTokenKey) {
        this.headTokenKey = headTokenKey;
    }

    public String getStaticResources() {
        return staticResources;
    }

    public void setStaticResources(String staticResources) {
        this.staticResources = staticResources;
    }

    /**
     * Returns /403.html unless replaced, the same default that staticResources has.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getOverTimeUrl() {
        return overTimeUrl;
    }

    public void setOverTimeUrl(String overTimeUrl) {
        this.overTimeUrl = overTimeUrl;
    }

    public String getUpdateOverTimeUrl() {
        return updateOverTimeUrl;
    }

    public void setUpdateOverTimeUrl(String updateOverTimeUrl) {
        this.updateOverTimeUrl = updateOverTimeUrl;
    }
}
