/*
 * Carries a single plugin id for a plugin check task request, with equality, hashing and the text
 * form based on that id alone.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

public class PluginJdHpartyCheckTaskReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    public Long getPluginId() {
        return this.pluginId;
    }

    public void setPluginId(final Long pluginId) {
        this.pluginId = pluginId;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PluginJdHpartyCheckTaskReqBO)) {
            return false;
        }
        final PluginJdHpartyCheckTaskReqBO other = (PluginJdHpartyCheckTaskReqBO) o;
        // Lets a subclass that overrides canEqual refuse equality, so the relation stays
        // symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$pluginId = this.getPluginId();
        final Object other$pluginId = other.getPluginId();
        if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PluginJdHpartyCheckTaskReqBO;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $pluginId = this.getPluginId();
        // With pluginId 5 the hash is 1*59 + 5 = 64, because Long hashes small non-negative values
        // to themselves; a null id gives 1*59 + 43 = 102.
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        return result;
    }

    public String toString() {
        return "PluginJdHpartyCheckTaskReqBO(pluginId=" + this.getPluginId() + ")";
    }
}
