/*
 * Holds the tap.* settings bound by Spring Boot. Three maps share one propKey and give the app ID,
 * secret and base URL of one configured service. A list holds the response codes that count as
 * success. Each lookup getter returns null when its key is not configured.
 */
package com.quanovio.plugin.tapclient.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * TAP配置 (tap.*): appId, appSecret and base URL per @TapMethod propKey, and the RESP_CODEs that
 * mean success.
 */
@ConfigurationProperties(prefix = "tap")
public class TapProperties {

    private Map<String, String> appId = new HashMap<>();

    private Map<String, String> appSecret = new HashMap<>();

    private Map<String, String> baseUrl = new HashMap<>();

    /**
     * Has no default, so it stays null unless tap.successCode entries are configured.
     */
    private List<String> successCode;

    /**
     * A key that is missing from the map gives null, not an error.
     */
    public String getAppId(String propKey) {
        return appId.get(propKey);
    }

    public String getAppSecret(String propKey) {
        return appSecret.get(propKey);
    }

    public String getBaseUrl(String propKey) {
        return baseUrl.get(propKey);
    }

    public List<String> getSuccessCode() {
        return successCode;
    }

    /**
     * The setters replace the whole map, so the initial empty maps remain only when a group is not
     * configured.
     */
    public void setAppId(Map<String, String> appId) {
        this.appId = appId;
    }

    public void setAppSecret(Map<String, String> appSecret) {
        this.appSecret = appSecret;
    }

    public void setBaseUrl(Map<String, String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSuccessCode(List<String> successCode) {
        this.successCode = successCode;
    }
}
