/*
 * Holds one route extension row as a mutable bean: a key, a value and a description tied to a
 * route id, a deploy id and a plugin id. Every field starts null, and the setters store whatever
 * they get without checks. equals and hashCode both use all six fields, and equals defers to the
 * other object's canEqual so a subclass can refuse equality. toString prints five of the six.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

/**
 * 路由扩展信息
 */
public class PluginRouteExtPO implements Serializable {

    /**
     * Kept at 1 whatever the fields are, so the serialized form does not change its id when a
     * field is added; a field missing from the stream is left null.
     */
    private static final long serialVersionUID = 1L;
    private Long routeExtId;

    private Long abilityPluginDeployId;

    /**
     * Counted by equals and hashCode but left out of toString, so two unequal objects that differ
     * only in this id print the same text.
     */
    private Long abilityPluginId;

    private String routeExtDesc;

    private String extKey;

    /**
     * Stored as given; nothing in this class trims, parses or checks either extKey or extValue.
     */
    private String extValue;

    public Long getRouteExtId() {
        return routeExtId;
    }

    public Long getAbilityPluginId() {
        return abilityPluginId;
    }

    public void setAbilityPluginId(final Long abilityPluginId) {
        this.abilityPluginId = abilityPluginId;
    }

    public Long getAbilityPluginDeployId() {
        return abilityPluginDeployId;
    }

    public String getRouteExtDesc() {
        return routeExtDesc;
    }

    public String getExtKey() {
        return extKey;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setRouteExtId(final Long routeExtId) {
        this.routeExtId = routeExtId;
    }

    public void setAbilityPluginDeployId(final Long abilityPluginDeployId) {
        this.abilityPluginDeployId = abilityPluginDeployId;
    }

    public void setRouteExtDesc(final String routeExtDesc) {
        this.routeExtDesc = routeExtDesc;
    }

    public void setExtKey(final String extKey) {
        this.extKey = extKey;
    }

    public void setExtValue(final String extValue) {
        this.extValue = extValue;
    }

    /**
     * Equality covers all six fields, routeExtDesc and the id included. Two rows with the same
     * extKey and extValue are still unequal when their descriptions or ids differ. A null field
     * matches only null.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PluginRouteExtPO)) return false;
        final PluginRouteExtPO other = (PluginRouteExtPO) o;
        // Asks the other object whether it accepts this one; a subclass that overrides canEqual to
        // require its own type fails here even when every field matches, which keeps a.equals(b)
        // and b.equals(a) in step.
        if (!other.canEqual(this)) return false;
        // Fields are compared in declaration order and the method returns at the first mismatch,
        // so the later getters are not reached once one field differs.
        final Object this$routeExtId = this.getRouteExtId();
        final Object other$routeExtId = other.getRouteExtId();
        if (this$routeExtId == null ? other$routeExtId != null : !this$routeExtId.equals(other$routeExtId))
            return false;
        final Object this$abilityPluginDeployId = this.getAbilityPluginDeployId();
        final Object other$abilityPluginDeployId = other.getAbilityPluginDeployId();
        if (this$abilityPluginDeployId == null ? other$abilityPluginDeployId != null : !this$abilityPluginDeployId.equals(other$abilityPluginDeployId))
            return false;
        final Object this$abilityPluginId = this.getAbilityPluginId();
        final Object other$abilityPluginId = other.getAbilityPluginId();
        if (this$abilityPluginId == null ? other$abilityPluginId != null : !this$abilityPluginId.equals(other$abilityPluginId))
            return false;
        final Object this$routeExtDesc = this.getRouteExtDesc();
        final Object other$routeExtDesc = other.getRouteExtDesc();
        if (this$routeExtDesc == null ? other$routeExtDesc != null : !this$routeExtDesc.equals(other$routeExtDesc))
            return false;
        final Object this$extKey = this.getExtKey();
        final Object other$extKey = other.getExtKey();
        if (this$extKey == null ? other$extKey != null : !this$extKey.equals(other$extKey)) return false;
        final Object this$extValue = this.getExtValue();
        final Object other$extValue = other.getExtValue();
        if (this$extValue == null ? other$extValue != null : !this$extValue.equals(other$extValue)) return false;
        return true;
    }

    /**
     * Equality hook used by equals on the argument, not on this; widening or narrowing it in a
     * subclass changes who can equal whom.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PluginRouteExtPO;
    }

    /**
     * Uses multiplier 59 per field and 43 for null. With all six fields null the result is
     * 437864549. Each field feeds the hash, so changing one while the object is held in a hash
     * set or used as a map key leaves it unfindable.
     */
    public int hashCode() {
        final int PRIME = 59;
        // Starts at 1 and lets int overflow wrap at each step. With only routeExtId set to 1 the
        // steps run 60, 3583, 211440, 12475003, 736025220 and end at 475815063.
        int result = 1;
        final Object $routeExtId = this.getRouteExtId();
        // Long.hashCode XORs the high and low 32 bits, so ids 1 and 1L<<32 both add 1 here; equals
        // still tells them apart.
        result = result * PRIME + ($routeExtId == null ? 43 : $routeExtId.hashCode());
        final Object $abilityPluginDeployId = this.getAbilityPluginDeployId();
        result = result * PRIME + ($abilityPluginDeployId == null ? 43 : $abilityPluginDeployId.hashCode());
        final Object $abilityPluginId = this.getAbilityPluginId();
        result = result * PRIME + ($abilityPluginId == null ? 43 : $abilityPluginId.hashCode());
        final Object $routeExtDesc = this.getRouteExtDesc();
        result = result * PRIME + ($routeExtDesc == null ? 43 : $routeExtDesc.hashCode());
        final Object $extKey = this.getExtKey();
        result = result * PRIME + ($extKey == null ? 43 : $extKey.hashCode());
        final Object $extValue = this.getExtValue();
        result = result * PRIME + ($extValue == null ? 43 : $extValue.hashCode());
        return result;
    }

    /**
     * Lists routeExtId, abilityPluginDeployId, routeExtDesc, extKey and extValue without
     * abilityPluginId; nulls print as null.
     */
    public String toString() {
        return "PluginRouteExtPO(routeExtId=" + this.getRouteExtId() + ", abilityPluginDeployId=" + this.getAbilityPluginDeployId() + ", routeExtDesc=" + this.getRouteExtDesc() + ", extKey=" + this.getExtKey() + ", extValue=" + this.getExtValue() + ")";
    }
}
