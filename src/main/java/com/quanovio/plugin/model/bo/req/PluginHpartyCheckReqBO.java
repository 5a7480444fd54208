/*
 * Serializable, mutable holder for thirteen nullable fields, including a String array and an
 * untyped List, with plain getters and setters that do no checks and make no copies. equals,
 * hashCode and toString read every field through the getters in declaration order. The array goes
 * through the deep Arrays helpers, so its contents rather than its identity decide equality, while
 * the List relies on its own equals, hashCode and toString. Because equals and hashCode cover the
 * same fields with matching rules, equal instances always hash alike. Changing any field, or the
 * contents of the shared array or list, after insertion into a hash-based collection changes the
 * hash.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PluginHpartyCheckReqBO implements Serializable {

    /**
     * Fixed stream version: older serialized data stays readable after fields are added or
     * removed, and new fields read back as null.
     */
    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;
    private Long pluginId;
    /**
     * The array reference is stored and returned as is, so the caller and this object share the
     * same elements.
     */
    private String[] appRegion;
    private String clientId;
    private String clientSecret;
    private String userName;
    private String userPassword;
    private String tokenPath;
    /**
     * Held as a String; nothing in this class parses or checks it.
     */
    private String refreshInterval;
    private Integer callProtocol;
    private String tokenHeader;
    private Integer taskSwitch;
    /**
     * Raw List with no element type, so any objects can be stored; its equality and hash come from
     * the list implementation, and for standard lists that means the elements compared in order.
     */
    private List appendContents;

    public Long getPluginHpartyCheckId() {
        return this.pluginHpartyCheckId;
    }

    public Long getPluginId() {
        return this.pluginId;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this object's equals and
     * hashCode results.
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

    public String getUserName() {
        return this.userName;
    }

    public String getUserPassword() {
        return this.userPassword;
    }

    public String getTokenPath() {
        return this.tokenPath;
    }

    public String getRefreshInterval() {
        return this.refreshInterval;
    }

    public Integer getCallProtocol() {
        return this.callProtocol;
    }

    public String getTokenHeader() {
        return this.tokenHeader;
    }

    public Integer getTaskSwitch() {
        return this.taskSwitch;
    }

    public List getAppendContents() {
        return this.appendContents;
    }

    public void setPluginHpartyCheckId(Long pluginHpartyCheckId) {
        this.pluginHpartyCheckId = pluginHpartyCheckId;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Keeps the caller's array without copying, so later changes the caller makes to it show
     * through this object.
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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setTokenPath(String tokenPath) {
        this.tokenPath = tokenPath;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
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
     * Keeps the caller's list reference, so elements added or removed later by the caller change
     * this object's equality and hash.
     */
    public void setAppendContents(List appendContents) {
        this.appendContents = appendContents;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PluginHpartyCheckReqBO)) return false;
        PluginHpartyCheckReqBO other = (PluginHpartyCheckReqBO) o;
        // The other object must also accept this type through its canEqual, which keeps the result
        // the same from either side when subclasses narrow matching.
        if (!other.canEqual((Object) this)) return false;
        Object this$pluginHpartyCheckId = this.getPluginHpartyCheckId();
        Object other$pluginHpartyCheckId = other.getPluginHpartyCheckId();
        // A pair matches when both values are null or when equals holds; the first mismatch
        // returns false and skips the remaining fields.
        if (this$pluginHpartyCheckId == null ? other$pluginHpartyCheckId != null : !this$pluginHpartyCheckId.equals(other$pluginHpartyCheckId))
            return false;
        Object this$pluginId = this.getPluginId();
        Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId)) return false;
        // Compares contents element by element, so two separate arrays both holding "a" match; two
        // null arrays also match, while a null array and an empty array do not.
        if (!Arrays.deepEquals(this.getAppRegion(), other.getAppRegion())) return false;
        Object this$clientId = this.getClientId();
        Object other$clientId = other.getClientId();
        if (this$clientId == null ? other$clientId != null : !this$clientId.equals(other$clientId)) return false;
        Object this$clientSecret = this.getClientSecret();
        Object other$clientSecret = other.getClientSecret();
        if (this$clientSecret == null ? other$clientSecret != null : !this$clientSecret.equals(other$clientSecret))
            return false;
        Object this$userName = this.getUserName();
        Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
        Object this$userPassword = this.getUserPassword();
        Object other$userPassword = other.getUserPassword();
        if (this$userPassword == null ? other$userPassword != null : !this$userPassword.equals(other$userPassword))
            return false;
        Object this$tokenPath = this.getTokenPath();
        Object other$tokenPath = other.getTokenPath();
        if (this$tokenPath == null ? other$tokenPath != null : !this$tokenPath.equals(other$tokenPath)) return false;
        Object this$refreshInterval = this.getRefreshInterval();
        Object other$refreshInterval = other.getRefreshInterval();
        if (this$refreshInterval == null ? other$refreshInterval != null : !this$refreshInterval.equals(other$refreshInterval))
            return false;
        Object this$callProtocol = this.getCallProtocol();
        Object other$callProtocol = other.getCallProtocol();
        if (this$callProtocol == null ? other$callProtocol != null : !this$callProtocol.equals(other$callProtocol))
            return false;
        Object this$tokenHeader = this.getTokenHeader();
        Object other$tokenHeader = other.getTokenHeader();
        if (this$tokenHeader == null ? other$tokenHeader != null : !this$tokenHeader.equals(other$tokenHeader))
            return false;
        Object this$taskSwitch = this.getTaskSwitch();
        Object other$taskSwitch = other.getTaskSwitch();
        if (this$taskSwitch == null ? other$taskSwitch != null : !this$taskSwitch.equals(other$taskSwitch))
            return false;
        Object this$appendContents = this.getAppendContents();
        Object other$appendContents = other.getAppendContents();
        // Uses the List's own equals, so for standard lists element order matters; a null list
        // matches only another null list.
        if (this$appendContents == null ? other$appendContents != null : !this$appendContents.equals(other$appendContents))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass unless an override narrows it; equals above
     * consults it on the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PluginHpartyCheckReqBO;
    }

    @Override
    public int hashCode() {
        // Folds each field in declaration order as result*59 plus its hash, using 43 for a null
        // field; with both ids null this gives 1*59+43=102, then 102*59+43=6061, and int overflow
        // wraps silently.
        int PRIME = 59;
        int result = 1;
        Object $pluginHpartyCheckId = this.getPluginHpartyCheckId();
        result = result * PRIME + ($pluginHpartyCheckId == null ? 43 : $pluginHpartyCheckId.hashCode());
        Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        // A null array adds 0 here rather than 43, because Arrays.deepHashCode returns 0 for null;
        // the hash is built from the elements, so it agrees with the deepEquals check above.
        result = result * PRIME + Arrays.deepHashCode(this.getAppRegion());
        Object $clientId = this.getClientId();
        result = result * PRIME + ($clientId == null ? 43 : $clientId.hashCode());
        Object $clientSecret = this.getClientSecret();
        result = result * PRIME + ($clientSecret == null ? 43 : $clientSecret.hashCode());
        Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        Object $userPassword = this.getUserPassword();
        result = result * PRIME + ($userPassword == null ? 43 : $userPassword.hashCode());
        Object $tokenPath = this.getTokenPath();
        result = result * PRIME + ($tokenPath == null ? 43 : $tokenPath.hashCode());
        Object $refreshInterval = this.getRefreshInterval();
        result = result * PRIME + ($refreshInterval == null ? 43 : $refreshInterval.hashCode());
        Object $callProtocol = this.getCallProtocol();
        result = result * PRIME + ($callProtocol == null ? 43 : $callProtocol.hashCode());
        Object $tokenHeader = this.getTokenHeader();
        result = result * PRIME + ($tokenHeader == null ? 43 : $tokenHeader.hashCode());
        Object $taskSwitch = this.getTaskSwitch();
        result = result * PRIME + ($taskSwitch == null ? 43 : $taskSwitch.hashCode());
        Object $appendContents = this.getAppendContents();
        // The list's own hashCode is used, which for standard lists depends on each element and
        // its position.
        result = result * PRIME + ($appendContents == null ? 43 : $appendContents.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the array's elements, for example [a, b], instead of an
        // identity string; the list prints through its own toString, and a null field shows as
        // null.
        return "PluginHpartyCheckReqBO(pluginHpartyCheckId=" + this.getPluginHpartyCheckId() + ", pluginId=" + this.getPluginId() + ", appRegion=" + Arrays.deepToString(this.getAppRegion()) + ", clientId=" + this.getClientId() + ", clientSecret=" + this.getClientSecret() + ", userName=" + this.getUserName() + ", userPassword=" + this.getUserPassword() + ", tokenPath=" + this.getTokenPath() + ", refreshInterval=" + this.getRefreshInterval() + ", callProtocol=" + this.getCallProtocol() + ", tokenHeader=" + this.getTokenHeader() + ", taskSwitch=" + this.getTaskSwitch() + ", appendContents=" + this.getAppendContents() + ")";
    }
}
