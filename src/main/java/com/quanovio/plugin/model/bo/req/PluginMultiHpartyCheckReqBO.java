/*
 * Carries a plugin's multi-party check settings as a serializable value object: client
 * credentials, token path and header, refresh interval, call regions, task switch and protocol.
 * Equality, hashing and toString all cover the same ten fields, so two requests with equal
 * settings compare equal and hash alike. The region array goes through the deep variants of
 * Arrays, so its elements take part rather than its identity.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.Arrays;

public class PluginMultiHpartyCheckReqBO implements Serializable {
    /**
     * Fixed so serialized instances keep deserializing as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 多方校验主表id
     */
    private Long pluginHpartyCheckId;
    /**
     * 插件表外键
     */
    private Long pluginId;
    /**
     * 调用区域
     */
    private String[] appRegion;
    /**
     * 应用ID
     */
    private String clientId;
    /**
     * 应用密钥
     */
    private String clientSecret;
    /**
     * token生成地址
     */
    private String tokenPath;
    /**
     * token刷新间隔时间
     */
    private String refreshInterval;
    /**
     * 认证header
     */
    private String tokenHeader;
    /**
     * 任务开关
     */
    private Integer taskSwitch;
    /**
     * 调用协议
     */
    private int callProtocol;

    public Long getPluginHpartyCheckId() {
        return this.pluginHpartyCheckId;
    }

    public Long getPluginId() {
        return this.pluginId;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller writing into it changes this
     * object's equals and hashCode results.
     */
    public String[] getAppRegion() {
        return this.appRegion;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getTokenPath() {
        return this.tokenPath;
    }

    public String getRefreshInterval() {
        return this.refreshInterval;
    }

    public String getTokenHeader() {
        return this.tokenHeader;
    }

    /**
     * May return null, unlike getCallProtocol, whose primitive field reads 0 until set.
     */
    public Integer getTaskSwitch() {
        return this.taskSwitch;
    }

    public int getCallProtocol() {
        return this.callProtocol;
    }

    public void setPluginHpartyCheckId(Long pluginHpartyCheckId) {
        this.pluginHpartyCheckId = pluginHpartyCheckId;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show through this object.
     */
    public void setAppRegion(String[] appRegion) {
        this.appRegion = appRegion;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setTokenPath(String tokenPath) {
        this.tokenPath = tokenPath;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setTokenHeader(String tokenHeader) {
        this.tokenHeader = tokenHeader;
    }

    public void setTaskSwitch(Integer taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    public void setCallProtocol(int callProtocol) {
        this.callProtocol = callProtocol;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch; a null
     * field equals only a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PluginMultiHpartyCheckReqBO)) return false;
        PluginMultiHpartyCheckReqBO other = (PluginMultiHpartyCheckReqBO) o;
        // Asks the other object whether it accepts this class, so a subclass that overrides
        // canEqual can refuse equality with a plain instance and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$pluginHpartyCheckId = this.getPluginHpartyCheckId();
        Object other$pluginHpartyCheckId = other.getPluginHpartyCheckId();
        if (this$pluginHpartyCheckId == null ? other$pluginHpartyCheckId != null : !this$pluginHpartyCheckId.equals(other$pluginHpartyCheckId))
            return false;
        Object this$pluginId = this.getPluginId();
        Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId))
            return false;
        // Compares element by element: two arrays holding the same strings in the same order are
        // equal, and two null arrays are equal.
        if (!java.util.Arrays.deepEquals(this.getAppRegion(), other.getAppRegion())) return false;
        Object this$clientId = this.getClientId();
        Object other$clientId = other.getClientId();
        if (this$clientId == null ? other$clientId != null : !this$clientId.equals(other$clientId))
            return false;
        Object this$clientSecret = this.getClientSecret();
        Object other$clientSecret = other.getClientSecret();
        if (this$clientSecret == null ? other$clientSecret != null : !this$clientSecret.equals(other$clientSecret))
            return false;
        Object this$tokenPath = this.getTokenPath();
        Object other$tokenPath = other.getTokenPath();
        if (this$tokenPath == null ? other$tokenPath != null : !this$tokenPath.equals(other$tokenPath))
            return false;
        Object this$refreshInterval = this.getRefreshInterval();
        Object other$refreshInterval = other.getRefreshInterval();
        if (this$refreshInterval == null ? other$refreshInterval != null : !this$refreshInterval.equals(other$refreshInterval))
            return false;
        Object this$tokenHeader = this.getTokenHeader();
        Object other$tokenHeader = other.getTokenHeader();
        if (this$tokenHeader == null ? other$tokenHeader != null : !this$tokenHeader.equals(other$tokenHeader))
            return false;
        Object this$taskSwitch = this.getTaskSwitch();
        Object other$taskSwitch = other.getTaskSwitch();
        if (this$taskSwitch == null ? other$taskSwitch != null : !this$taskSwitch.equals(other$taskSwitch))
            return false;
        // callProtocol is a primitive, so it is compared with != rather than equals.
        if (this.getCallProtocol() != other.getCallProtocol()) return false;
        return true;
    }

    /**
     * Subclasses override this to narrow which objects they will be equal to.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PluginMultiHpartyCheckReqBO;
    }

    /**
     * Folds each field into result as result*59 plus the field's hash, using 43 for a null object
     * field. With all fields null, the first two steps give 1*59+43=102 and 102*59+43=6061.
     * Multiplication wraps on int overflow, which keeps the result deterministic.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $pluginHpartyCheckId = this.getPluginHpartyCheckId();
        result = result * PRIME + ($pluginHpartyCheckId == null ? 43 : $pluginHpartyCheckId.hashCode());
        Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        // deepHashCode yields 0 for a null array rather than 43, and it hashes the elements, so it
        // agrees with the deepEquals check in equals.
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getAppRegion());
        Object $clientId = this.getClientId();
        result = result * PRIME + ($clientId == null ? 43 : $clientId.hashCode());
        Object $clientSecret = this.getClientSecret();
        result = result * PRIME + ($clientSecret == null ? 43 : $clientSecret.hashCode());
        Object $tokenPath = this.getTokenPath();
        result = result * PRIME + ($tokenPath == null ? 43 : $tokenPath.hashCode());
        Object $refreshInterval = this.getRefreshInterval();
        result = result * PRIME + ($refreshInterval == null ? 43 : $refreshInterval.hashCode());
        Object $tokenHeader = this.getTokenHeader();
        result = result * PRIME + ($tokenHeader == null ? 43 : $tokenHeader.hashCode());
        Object $taskSwitch = this.getTaskSwitch();
        result = result * PRIME + ($taskSwitch == null ? 43 : $taskSwitch.hashCode());
        // The int value is added as is, so protocol 1 contributes one more than protocol 0.
        result = result * PRIME + this.getCallProtocol();
        return result;
    }

    /**
     * Prints every field; the regions go through deepToString, so the strings appear, for example
     * [a, b], instead of an array identity.
     */
    @Override
    public String toString() {
        return "PluginMultiHpartyCheckReqBO(pluginHpartyCheckId=" + this.getPluginHpartyCheckId() + ", pluginId=" + this.getPluginId() + ", appRegion=" + java.util.Arrays.deepToString(this.getAppRegion()) + ", clientId=" + this.getClientId() + ", clientSecret=" + this.getClientSecret() + ", tokenPath=" + this.getTokenPath() + ", refreshInterval=" + this.getRefreshInterval() + ", tokenHeader=" + this.getTokenHeader() + ", taskSwitch=" + this.getTaskSwitch() + ", callProtocol=" + this.getCallProtocol() + ")";
    }
}
