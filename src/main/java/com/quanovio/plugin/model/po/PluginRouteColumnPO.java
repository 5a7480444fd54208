/*
 * Holds one route column row as a mutable bean, with a getter and setter per field and value
 * equality over four of its five fields. No value is checked or defaulted, so every field is null
 * until a setter runs. equals calls the other object's canEqual so a subclass can refuse equality,
 * and hashCode mixes the same four fields so equal objects hash alike.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

/**
 * 插件路由列
 */
public class PluginRouteColumnPO implements Serializable {

    /**
     * Fixed at 1, so the stream id stays the same when fields are added or removed, and a field
     * missing from an older stream comes back null.
     */
    private static final long serialVersionUID = 1L;
    private Long routeColumnId;

    private Long abilityPluginDeployId;

    /**
     * Stored and exposed like the other fields, but equals, hashCode and toString all leave it
     * out, so two rows that differ only here are equal and print the same.
     */
    private Long abilityPluginId;

    private String columnPath;

    private String columnKey;

    public Long getRouteColumnId() {
        return routeColumnId;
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

    public String getColumnPath() {
        return columnPath;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public void setRouteColumnId(final Long routeColumnId) {
        this.routeColumnId = routeColumnId;
    }

    public void setAbilityPluginDeployId(final Long abilityPluginDeployId) {
        this.abilityPluginDeployId = abilityPluginDeployId;
    }

    public void setColumnPath(final String columnPath) {
        this.columnPath = columnPath;
    }

    public void setColumnKey(final String columnKey) {
        this.columnKey = columnKey;
    }

    /**
     * Compares routeColumnId, abilityPluginDeployId, columnPath and columnKey in that order and
     * returns false at the first mismatch; a null field matches only null.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PluginRouteColumnPO)) return false;
        final PluginRouteColumnPO other = (PluginRouteColumnPO) o;
        if (!other.canEqual(this)) return false;
        final Object this$routeColumnId = this.getRouteColumnId();
        final Object other$routeColumnId = other.getRouteColumnId();
        if (this$routeColumnId == null ? other$routeColumnId != null : !this$routeColumnId.equals(other$routeColumnId))
            return false;
        final Object this$abilityPluginDeployId = this.getAbilityPluginDeployId();
        final Object other$abilityPluginDeployId = other.getAbilityPluginDeployId();
        if (this$abilityPluginDeployId == null ? other$abilityPluginDeployId != null : !this$abilityPluginDeployId.equals(other$abilityPluginDeployId))
            return false;
        final Object this$columnPath = this.getColumnPath();
        final Object other$columnPath = other.getColumnPath();
        if (this$columnPath == null ? other$columnPath != null : !this$columnPath.equals(other$columnPath))
            return false;
        final Object this$columnKey = this.getColumnKey();
        final Object other$columnKey = other.getColumnKey();
        if (this$columnKey == null ? other$columnKey != null : !this$columnKey.equals(other$columnKey))
            return false;
        return true;
    }

    /**
     * Called by equals on the other object; a subclass that overrides it to accept only its own
     * type keeps a base instance from equaling it, in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PluginRouteColumnPO;
    }

    /**
     * Folds the same four fields as equals, multiplying by 59 and adding 43 for a null. With all
     * four null the result is 21100921; with routeColumnId 1 and the rest null it is 12475003,
     * since Long 1 hashes to 1.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $routeColumnId = this.getRouteColumnId();
        result = result * PRIME + ($routeColumnId == null ? 43 : $routeColumnId.hashCode());
        final Object $abilityPluginDeployId = this.getAbilityPluginDeployId();
        result = result * PRIME + ($abilityPluginDeployId == null ? 43 : $abilityPluginDeployId.hashCode());
        final Object $columnPath = this.getColumnPath();
        result = result * PRIME + ($columnPath == null ? 43 : $columnPath.hashCode());
        final Object $columnKey = this.getColumnKey();
        result = result * PRIME + ($columnKey == null ? 43 : $columnKey.hashCode());
        return result;
    }

    /**
     * Prints the same four fields in the same order, so abilityPluginId never appears; a null
     * field prints as null.
     */
    public String toString() {
        return "PluginRouteColumnPO(routeColumnId=" + this.getRouteColumnId() + ", abilityPluginDeployId=" + this.getAbilityPluginDeployId() + ", columnPath=" + this.getColumnPath() + ", columnKey=" + this.getColumnKey() + ")";
    }
}
