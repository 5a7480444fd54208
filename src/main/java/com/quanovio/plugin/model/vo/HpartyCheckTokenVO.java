/*
 * Holds, for one plugin id, the settings and current state of a token request: client and user
 * credentials, token path, region code, header text, refresh interval, three Integer flags, and
 * the latest access token. It is a serializable bean with only getters and setters, no defaults
 * and no checks, so every one of its fourteen fields starts null and accepts any value. Its key
 * field shares its name and Long type with the token id in AbilityPluginHpartyCheckPO. Equality,
 * hashing and the text form each read all fourteen fields through the getters in declaration
 * order.
 */
package com.quanovio.plugin.model.vo;

import java.io.Serializable;

public class HpartyCheckTokenVO implements Serializable {
    /**
     * Fixed at 1, so serialized copies stay readable across field changes unless this value is
     * changed too.
     */
    private static final long serialVersionUID = 1L;


    /**
     * 主键
     */
    private Long hpartyCheckTokenId;
    /**
     * 插件Id
     */
    private Long pluginId;
    /**
     * 权限验证接口ClientId
     */
    private String clientId;
    /**
     * 权限验证接口ClientSecret
     */
    private String clientSecret;
    /**
     * 权限验证接口UserName
     */
    private String userName;
    /**
     * 权限验证接口UserPassword
     */
    private String userPassword;
    /**
     * 权限验证接口AccessToken
     */
    private String accessToken;
    /**
     * 权限验证接口TokenPath
     */
    private String tokenPath;
    /**
     * 权限验证接口RegionCode
     */
    private String regionCode;
    /**
     * 权限验证接口刷新间隔时间
     */
    private String refreshInterval;
    /**
     * 是否正在获取token
     */
    private Integer isRunning;
    /**
     * 权限验证接口调用协议
     */
    private Integer callProtocol;
    /**
     * 权限验证接口Header信息
     */
    private String tokenHeader;
    /**
     * 任务开关
     */
    private Integer taskSwitch;






    public Long getHpartyCheckTokenId() {
        return hpartyCheckTokenId;
    }

    public Long getPluginId() {
        return pluginId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Returns whatever token was last stored through setAccessToken; this class neither fetches
     * nor expires it.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenPath() {
        return tokenPath;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * The interval is held as text; any parsing into a number is left to the caller, and null or
     * non-numeric text is not rejected here.
     */
    public String getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Held as an Integer flag with no default, so it is null until set and callers must handle
     * null as well as its numeric values.
     */
    public Integer getIsRunning() {
        return isRunning;
    }

    /**
     * Held as a plain Integer; which protocol each value selects is not defined in this class.
     */
    public Integer getCallProtocol() {
        return callProtocol;
    }

    /**
     * The header information is kept as a single string; its format is not parsed or checked here.
     */
    public String getTokenHeader() {
        return tokenHeader;
    }

    /**
     * Held as an Integer with no default, so null is possible alongside whatever on and off values
     * callers use.
     */
    public Integer getTaskSwitch() {
        return taskSwitch;
    }


    public void setHpartyCheckTokenId(Long hpartyCheckTokenId) {
        this.hpartyCheckTokenId = hpartyCheckTokenId;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Overwrites the stored token with no checks; a null argument clears it.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenPath(String tokenPath) {
        this.tokenPath = tokenPath;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * Plain assignment with no locking, so concurrent callers setting this flag can overwrite each
     * other.
     */
    public void setIsRunning(Integer isRunning) {
        this.isRunning = isRunning;
    }

    public void setCallProtocol(Integer callProtocol) {
        this.callProtocol = callProtocol;
    }

    public void setTokenHeader(String tokenHeader) {
        this.tokenHeader = tokenHeader;
    }

    public void setTaskSwitch(Integer taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    /**
     * Compares all fourteen fields null-safely and stops at the first mismatch, so two copies of
     * the same record differ as soon as a changing field such as accessToken or isRunning differs.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HpartyCheckTokenVO)) return false;
        final HpartyCheckTokenVO other = (HpartyCheckTokenVO) o;
        // Runs canEqual on the other object with this one, so a subclass that narrows canEqual
        // refuses from its side as well and equality stays symmetric.
        if (!other.canEqual((Object) this)) return false;
        // Each field below uses the same rule: two nulls match, a null and a value do not,
        // otherwise the field's own equals decides.
        final Object this$hpartyCheckTokenId = this.getHpartyCheckTokenId();
        final Object other$hpartyCheckTokenId = other.getHpartyCheckTokenId();
        if (this$hpartyCheckTokenId == null ? other$hpartyCheckTokenId != null : !this$hpartyCheckTokenId.equals(other$hpartyCheckTokenId))
            return false;
        final Object this$pluginId = this.getPluginId();
        final Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId)) return false;
        final Object this$clientId = this.getClientId();
        final Object other$clientId = other.getClientId();
        if (this$clientId == null ? other$clientId != null : !this$clientId.equals(other$clientId)) return false;
        final Object this$clientSecret = this.getClientSecret();
        final Object other$clientSecret = other.getClientSecret();
        if (this$clientSecret == null ? other$clientSecret != null : !this$clientSecret.equals(other$clientSecret))
            return false;
        final Object this$userName = this.getUserName();
        final Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
        final Object this$userPassword = this.getUserPassword();
        final Object other$userPassword = other.getUserPassword();
        if (this$userPassword == null ? other$userPassword != null : !this$userPassword.equals(other$userPassword))
            return false;
        final Object this$accessToken = this.getAccessToken();
        final Object other$accessToken = other.getAccessToken();
        if (this$accessToken == null ? other$accessToken != null : !this$accessToken.equals(other$accessToken))
            return false;
        final Object this$tokenPath = this.getTokenPath();
        final Object other$tokenPath = other.getTokenPath();
        if (this$tokenPath == null ? other$tokenPath != null : !this$tokenPath.equals(other$tokenPath)) return false;
        final Object this$regionCode = this.getRegionCode();
        final Object other$regionCode = other.getRegionCode();
        if (this$regionCode == null ? other$regionCode != null : !this$regionCode.equals(other$regionCode))
            return false;
        final Object this$refreshInterval = this.getRefreshInterval();
        final Object other$refreshInterval = other.getRefreshInterval();
        if (this$refreshInterval == null ? other$refreshInterval != null : !this$refreshInterval.equals(other$refreshInterval))
            return false;
        final Object this$isRunning = this.getIsRunning();
        final Object other$isRunning = other.getIsRunning();
        if (this$isRunning == null ? other$isRunning != null : !this$isRunning.equals(other$isRunning)) return false;
        final Object this$callProtocol = this.getCallProtocol();
        final Object other$callProtocol = other.getCallProtocol();
        if (this$callProtocol == null ? other$callProtocol != null : !this$callProtocol.equals(other$callProtocol))
            return false;
        final Object this$tokenHeader = this.getTokenHeader();
        final Object other$tokenHeader = other.getTokenHeader();
        if (this$tokenHeader == null ? other$tokenHeader != null : !this$tokenHeader.equals(other$tokenHeader))
            return false;
        final Object this$taskSwitch = this.getTaskSwitch();
        final Object other$taskSwitch = other.getTaskSwitch();
        if (this$taskSwitch == null ? other$taskSwitch != null : !this$taskSwitch.equals(other$taskSwitch))
            return false;
        return true;
    }

    /**
     * Accepts any instance of this class or a subclass; a subclass with extra fields would
     * override it to keep equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HpartyCheckTokenVO;
    }

    /**
     * Folds each field as result * 59 + hash, with 43 standing for null; the first step gives
     * 1*59+43 = 102 when the id is null, or 1*59+1 = 60 when the id is 1L, whose Long hash is 1.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Fields are folded in declaration order, the same order equals checks them, and any
        // mutable field change changes the result.
        final Object $hpartyCheckTokenId = this.getHpartyCheckTokenId();
        result = result * PRIME + ($hpartyCheckTokenId == null ? 43 : $hpartyCheckTokenId.hashCode());
        final Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        final Object $clientId = this.getClientId();
        result = result * PRIME + ($clientId == null ? 43 : $clientId.hashCode());
        final Object $clientSecret = this.getClientSecret();
        result = result * PRIME + ($clientSecret == null ? 43 : $clientSecret.hashCode());
        final Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        final Object $userPassword = this.getUserPassword();
        result = result * PRIME + ($userPassword == null ? 43 : $userPassword.hashCode());
        final Object $accessToken = this.getAccessToken();
        result = result * PRIME + ($accessToken == null ? 43 : $accessToken.hashCode());
        final Object $tokenPath = this.getTokenPath();
        result = result * PRIME + ($tokenPath == null ? 43 : $tokenPath.hashCode());
        final Object $regionCode = this.getRegionCode();
        result = result * PRIME + ($regionCode == null ? 43 : $regionCode.hashCode());
        final Object $refreshInterval = this.getRefreshInterval();
        result = result * PRIME + ($refreshInterval == null ? 43 : $refreshInterval.hashCode());
        final Object $isRunning = this.getIsRunning();
        result = result * PRIME + ($isRunning == null ? 43 : $isRunning.hashCode());
        final Object $callProtocol = this.getCallProtocol();
        result = result * PRIME + ($callProtocol == null ? 43 : $callProtocol.hashCode());
        final Object $tokenHeader = this.getTokenHeader();
        result = result * PRIME + ($tokenHeader == null ? 43 : $tokenHeader.hashCode());
        final Object $taskSwitch = this.getTaskSwitch();
        result = result * PRIME + ($taskSwitch == null ? 43 : $taskSwitch.hashCode());
        return result;
    }

    /**
     * Concatenates every field through its getter, including the credential and token fields, with
     * null printed as the word null.
     */
    public String toString() {
        return "HpartyCheckTokenVO(hpartyCheckTokenId=" + this.getHpartyCheckTokenId() + ", pluginId=" + this.getPluginId() + ", clientId=" + this.getClientId() + ", clientSecret=" + this.getClientSecret() + ", userName=" + this.getUserName() + ", userPassword=" + this.getUserPassword() + ", accessToken=" + this.getAccessToken() + ", tokenPath=" + this.getTokenPath() + ", regionCode=" + this.getRegionCode() + ", refreshInterval=" + this.getRefreshInterval() + ", isRunning=" + this.getIsRunning() + ", callProtocol=" + this.getCallProtocol() + ", tokenHeader=" + this.getTokenHeader() + ", taskSwitch=" + this.getTaskSwitch() + ")";
    }
}
