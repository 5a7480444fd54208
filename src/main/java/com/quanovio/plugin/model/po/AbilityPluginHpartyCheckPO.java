/*
 * Holds three nullable Long identifiers: its own id, a plugin deployment id, and a token record id
 * of the same name and type as the key field of HpartyCheckTokenVO. It is a plain serializable
 * bean with no validation, so any field may be null or reassigned at any time. Equality, hashing
 * and the text form all read the fields through the getters in the same fixed order, so two
 * objects are equal exactly when all three ids match.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

public class AbilityPluginHpartyCheckPO implements Serializable {
    /**
     * Fixed at 1, so serialized copies stay readable after field changes unless this value is
     * changed too.
     */
    private static final long serialVersionUID = 1L;

    private Long abilityPluginHpartyCheckId;

    private Long abilityPluginDeployId;

    private Long hpartyCheckTokenId;



    public Long getAbilityPluginHpartyCheckId() {
        return abilityPluginHpartyCheckId;
    }

    public Long getAbilityPluginDeployId() {
        return abilityPluginDeployId;
    }

    public Long getHpartyCheckTokenId() {
        return hpartyCheckTokenId;
    }

    public void setAbilityPluginHpartyCheckId(Long abilityPluginHpartyCheckId) {
        this.abilityPluginHpartyCheckId = abilityPluginHpartyCheckId;
    }

    public void setAbilityPluginDeployId(Long abilityPluginDeployId) {
        this.abilityPluginDeployId = abilityPluginDeployId;
    }

    public void setHpartyCheckTokenId(Long hpartyCheckTokenId) {
        this.hpartyCheckTokenId = hpartyCheckTokenId;
    }

    /**
     * Compares the three ids null-safely, in declaration order, and stops at the first difference;
     * two nulls count as equal, a null and a value do not.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AbilityPluginHpartyCheckPO)) return false;
        final AbilityPluginHpartyCheckPO other = (AbilityPluginHpartyCheckPO) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // also refuses from its side and equality stays symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$abilityPluginHpartyCheckId = this.getAbilityPluginHpartyCheckId();
        final Object other$abilityPluginHpartyCheckId = other.getAbilityPluginHpartyCheckId();
        if (this$abilityPluginHpartyCheckId == null ? other$abilityPluginHpartyCheckId != null : !this$abilityPluginHpartyCheckId.equals(other$abilityPluginHpartyCheckId))
            return false;
        final Object this$abilityPluginDeployId = this.getAbilityPluginDeployId();
        final Object other$abilityPluginDeployId = other.getAbilityPluginDeployId();
        if (this$abilityPluginDeployId == null ? other$abilityPluginDeployId != null : !this$abilityPluginDeployId.equals(other$abilityPluginDeployId))
            return false;
        final Object this$hpartyCheckTokenId = this.getHpartyCheckTokenId();
        final Object other$hpartyCheckTokenId = other.getHpartyCheckTokenId();
        if (this$hpartyCheckTokenId == null ? other$hpartyCheckTokenId != null : !this$hpartyCheckTokenId.equals(other$hpartyCheckTokenId))
            return false;
        return true;
    }

    /**
     * Accepts any instance of this class or a subclass; a subclass adding fields would override
     * this to keep equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AbilityPluginHpartyCheckPO;
    }

    /**
     * Folds each id as result * 59 + hash, with 43 standing for null; for example all three null
     * gives ((1*59+43)*59+43)*59+43 = 357642, and changing a field after insertion into a
     * hash-based collection changes this value.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $abilityPluginHpartyCheckId = this.getAbilityPluginHpartyCheckId();
        result = result * PRIME + ($abilityPluginHpartyCheckId == null ? 43 : $abilityPluginHpartyCheckId.hashCode());
        final Object $abilityPluginDeployId = this.getAbilityPluginDeployId();
        result = result * PRIME + ($abilityPluginDeployId == null ? 43 : $abilityPluginDeployId.hashCode());
        final Object $hpartyCheckTokenId = this.getHpartyCheckTokenId();
        result = result * PRIME + ($hpartyCheckTokenId == null ? 43 : $hpartyCheckTokenId.hashCode());
        return result;
    }

    /**
     * Builds the text from the getters, so a null id prints as the word null.
     */
    public String toString() {
        return "AbilityPluginHpartyCheckPO(abilityPluginHpartyCheckId=" + this.getAbilityPluginHpartyCheckId() + ", abilityPluginDeployId=" + this.getAbilityPluginDeployId() + ", hpartyCheckTokenId=" + this.getHpartyCheckTokenId() + ")";
    }
}
