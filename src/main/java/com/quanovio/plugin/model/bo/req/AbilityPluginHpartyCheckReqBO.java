/*
 * Serializable, mutable holder for eight nullable fields: two Long ids, five Strings and one
 * Integer. Its plain getters and setters do no checks, so any field may be null. equals, hashCode
 * and toString all read the fields through the getters in the same declaration order. equals and
 * hashCode cover the same fields with matching null rules, so instances that pass equals always
 * produce the same hash. equals also calls canEqual on the other object, which lets a subclass
 * refuse to match the base type. Changing a field after the object is placed in a hash-based
 * collection changes its hash.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

public class AbilityPluginHpartyCheckReqBO implements Serializable {
    /**
     * Fixed stream version: adding or removing fields still lets older serialized data be read,
     * with newly added fields left null after reading.
     */
    private static final long serialVersionUID = 1L;
    private Long abilityPluginHpartyCheckId;
    private Long abilityPluginDeployId;
    private String clientId;
    private String clientSecret;
    private String userName;
    private String userPassword;
    private String tokenPath;
    /**
     * Nullable Integer with no range enforced here; any value set is kept and compared as is.
     */
    private Integer callProtocol;

    public Long getAbilityPluginHpartyCheckId() {
        return this.abilityPluginHpartyCheckId;
    }

    public Long getAbilityPluginDeployId() {
        return this.abilityPluginDeployId;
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

    public Integer getCallProtocol() {
        return this.callProtocol;
    }

    public void setAbilityPluginHpartyCheckId(Long abilityPluginHpartyCheckId) {
        this.abilityPluginHpartyCheckId = abilityPluginHpartyCheckId;
    }

    public void setAbilityPluginDeployId(Long abilityPluginDeployId) {
        this.abilityPluginDeployId = abilityPluginDeployId;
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

    public void setCallProtocol(Integer callProtocol) {
        this.callProtocol = callProtocol;
    }

    @Override
    public boolean equals(Object o) {
        // A same-reference check returns early, and a null argument fails the instanceof test on
        // the next line and yields false.
        if (o == this) return true;
        if (!(o instanceof AbilityPluginHpartyCheckReqBO)) return false;
        AbilityPluginHpartyCheckReqBO other = (AbilityPluginHpartyCheckReqBO) o;
        // Asks the other object as well, so a subclass whose canEqual rejects this type makes the
        // comparison fail whichever side calls equals.
        if (!other.canEqual((Object) this)) return false;
        Object this$abilityPluginHpartyCheckId = this.getAbilityPluginHpartyCheckId();
        Object other$abilityPluginHpartyCheckId = other.getAbilityPluginHpartyCheckId();
        // Each field pair counts as equal when both values are null or when equals holds; the
        // first mismatch returns false without checking the later fields.
        if (this$abilityPluginHpartyCheckId == null ? other$abilityPluginHpartyCheckId != null : !this$abilityPluginHpartyCheckId.equals(other$abilityPluginHpartyCheckId))
            return false;
        Object this$abilityPluginDeployId = this.getAbilityPluginDeployId();
        Object other$abilityPluginDeployId = other.getAbilityPluginDeployId();
        if (this$abilityPluginDeployId == null ? other$abilityPluginDeployId != null : !this$abilityPluginDeployId.equals(other$abilityPluginDeployId))
            return false;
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
        Object this$callProtocol = this.getCallProtocol();
        Object other$callProtocol = other.getCallProtocol();
        if (this$callProtocol == null ? other$callProtocol != null : !this$callProtocol.equals(other$callProtocol))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass unless that subclass overrides it to narrow
     * which types may match.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AbilityPluginHpartyCheckReqBO;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds each field in as result*59 plus its hash, using 43 for a null
        // field; with the first two fields null this gives 1*59+43=102, then 102*59+43=6061, and
        // later steps wrap on int overflow as usual.
        int PRIME = 59;
        int result = 1;
        Object $abilityPluginHpartyCheckId = this.getAbilityPluginHpartyCheckId();
        result = result * PRIME + ($abilityPluginHpartyCheckId == null ? 43 : $abilityPluginHpartyCheckId.hashCode());
        Object $abilityPluginDeployId = this.getAbilityPluginDeployId();
        result = result * PRIME + ($abilityPluginDeployId == null ? 43 : $abilityPluginDeployId.hashCode());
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
        Object $callProtocol = this.getCallProtocol();
        result = result * PRIME + ($callProtocol == null ? 43 : $callProtocol.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Names all eight fields in declaration order; a null field appears as the text null
        // through string concatenation.
        return "AbilityPluginHpartyCheckReqBO(abilityPluginHpartyCheckId=" + this.getAbilityPluginHpartyCheckId() + ", abilityPluginDeployId=" + this.getAbilityPluginDeployId() + ", clientId=" + this.getClientId() + ", clientSecret=" + this.getClientSecret() + ", userName=" + this.getUserName() + ", userPassword=" + this.getUserPassword() + ", tokenPath=" + this.getTokenPath() + ", callProtocol=" + this.getCallProtocol() + ")";
    }
}
