/*
 * Carries the fields of a plugin check request: an array of app regions, a client id and secret, a
 * token path, a header name, a refresh interval and a task switch. Equality, hashing and the text
 * form cover all nine fields. They handle the array element by element rather than by reference,
 * so two requests holding separate but identical region arrays compare equal.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.Arrays;

public class PluginJdHpartyCheckReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    /**
     * Compared, hashed and printed by content through the deep Arrays helpers, never by identity.
     */
    private String[] appRegion;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String refreshInterval;

    private String tokenHeader;

    private Integer taskSwitch;

    public Long getPluginHpartyCheckId() {
        return this.pluginHpartyCheckId;
    }

    public Long getPluginId() {
        return this.pluginId;
    }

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

    public Integer getTaskSwitch() {
        return this.taskSwitch;
    }

    public void setPluginHpartyCheckId(final Long pluginHpartyCheckId) {
        this.pluginHpartyCheckId = pluginHpartyCheckId;
    }

    public void setPluginId(final Long pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Stores the caller's array itself, not a copy, and the getter hands back that same array.
     * Changing its elements afterwards therefore changes the results of equals and hashCode on
     * this object.
     */
    public void setAppRegion(final String[] appRegion) {
        this.appRegion = appRegion;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(final String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setTokenPath(final String tokenPath) {
        this.tokenPath = tokenPath;
    }

    public void setRefreshInterval(final String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setTokenHeader(final String tokenHeader) {
        this.tokenHeader = tokenHeader;
    }

    public void setTaskSwitch(final Integer taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch. A null
     * field matches only another null, so two fresh instances with every field unset are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PluginJdHpartyCheckReqBO)) {
            return false;
        }
        final PluginJdHpartyCheckReqBO other = (PluginJdHpartyCheckReqBO) o;
        // Asking the other object whether it accepts this one lets a subclass that overrides
        // canEqual decline, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$pluginHpartyCheckId = this.getPluginHpartyCheckId();
        final Object other$pluginHpartyCheckId = other.getPluginHpartyCheckId();
        if (this$pluginHpartyCheckId == null ? other$pluginHpartyCheckId != null : !this$pluginHpartyCheckId.equals(other$pluginHpartyCheckId)) {
            return false;
        }
        final Object this$pluginId = this.getPluginId();
        final Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId)) {
            return false;
        }
        // deepEquals treats two null arrays as equal but a null array and an empty one as
        // different, while {"a"} equals another, separate {"a"} array.
        if (!Arrays.deepEquals(this.getAppRegion(), other.getAppRegion())) {
            return false;
        }
        final Object this$clientId = this.getClientId();
        final Object other$clientId = other.getClientId();
        if (this$clientId == null ? other$clientId != null : !this$clientId.equals(other$clientId)) {
            return false;
        }
        final Object this$clientSecret = this.getClientSecret();
        final Object other$clientSecret = other.getClientSecret();
        if (this$clientSecret == null ? other$clientSecret != null : !this$clientSecret.equals(other$clientSecret)) {
            return false;
        }
        final Object this$tokenPath = this.getTokenPath();
        final Object other$tokenPath = other.getTokenPath();
        if (this$tokenPath == null ? other$tokenPath != null : !this$tokenPath.equals(other$tokenPath)) {
            return false;
        }
        final Object this$refreshInterval = this.getRefreshInterval();
        final Object other$refreshInterval = other.getRefreshInterval();
        if (this$refreshInterval == null ? other$refreshInterval != null : !this$refreshInterval.equals(other$refreshInterval)) {
            return false;
        }
        final Object this$tokenHeader = this.getTokenHeader();
        final Object other$tokenHeader = other.getTokenHeader();
        if (this$tokenHeader == null ? other$tokenHeader != null : !this$tokenHeader.equals(other$tokenHeader)) {
            return false;
        }
        final Object this$taskSwitch = this.getTaskSwitch();
        final Object other$taskSwitch = other.getTaskSwitch();
        if (this$taskSwitch == null ? other$taskSwitch != null : !this$taskSwitch.equals(other$taskSwitch)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for this class and for any subclass that does not override it; equals consults
     * it on the other object's side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PluginJdHpartyCheckReqBO;
    }

    /**
     * Folds each field in the same order as equals: it multiplies the running value by 59 and adds
     * the field's hash, or 43 for a null, and the int arithmetic wraps silently on overflow. With
     * pluginHpartyCheckId 1 and pluginId null, the first steps give 1*59+1 = 60, then 60*59+43 =
     * 3583.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $pluginHpartyCheckId = this.getPluginHpartyCheckId();
        result = result * PRIME + ($pluginHpartyCheckId == null ? 43 : $pluginHpartyCheckId.hashCode());
        final Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        // A null appRegion contributes 0 here rather than 43, because deepHashCode returns 0 for
        // null.
        result = result * PRIME + Arrays.deepHashCode(this.getAppRegion());
        final Object $clientId = this.getClientId();
        result = result * PRIME + ($clientId == null ? 43 : $clientId.hashCode());
        final Object $clientSecret = this.getClientSecret();
        result = result * PRIME + ($clientSecret == null ? 43 : $clientSecret.hashCode());
        final Object $tokenPath = this.getTokenPath();
        result = result * PRIME + ($tokenPath == null ? 43 : $tokenPath.hashCode());
        final Object $refreshInterval = this.getRefreshInterval();
        result = result * PRIME + ($refreshInterval == null ? 43 : $refreshInterval.hashCode());
        final Object $tokenHeader = this.getTokenHeader();
        result = result * PRIME + ($tokenHeader == null ? 43 : $tokenHeader.hashCode());
        final Object $taskSwitch = this.getTaskSwitch();
        result = result * PRIME + ($taskSwitch == null ? 43 : $taskSwitch.hashCode());
        return result;
    }

    public String toString() {
        // Prints the regions through deepToString, so they appear as [x, y] instead of an array
        // reference, and a null array prints as null.
        return "PluginJdHpartyCheckReqBO(pluginHpartyCheckId=" + this.getPluginHpartyCheckId() + ", pluginId=" + this.getPluginId() + ", appRegion=" + Arrays.deepToString(this.getAppRegion()) + ", clientId=" + this.getClientId() + ", clientSecret=" + this.getClientSecret() + ", tokenPath=" + this.getTokenPath() + ", refreshInterval=" + this.getRefreshInterval() + ", tokenHeader=" + this.getTokenHeader() + ", taskSwitch=" + this.getTaskSwitch() + ")";
    }
}
