/*
 * Carries a plugin id for a token request and inherits the rest of its state from ReqPage.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.portalcommon.model.page.ReqPage;

import java.io.Serializable;

public class PluginJdHpartyCheckTokenReqBO extends ReqPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    public Long getPluginId() {
        return this.pluginId;
    }

    public void setPluginId(final Long pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Compares pluginId alone and never calls super.equals, so whatever state ReqPage holds plays
     * no part. Two requests with the same plugin id are equal however that inherited state
     * differs.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PluginJdHpartyCheckTokenReqBO)) {
            return false;
        }
        final PluginJdHpartyCheckTokenReqBO other = (PluginJdHpartyCheckTokenReqBO) o;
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
        return other instanceof PluginJdHpartyCheckTokenReqBO;
    }

    /**
     * Likewise ignores the superclass, which keeps hashCode consistent with equals; toString below
     * does the same.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $pluginId = this.getPluginId();
        result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
        return result;
    }

    public String toString() {
        return "PluginJdHpartyCheckTokenReqBO(pluginId=" + this.getPluginId() + ")";
    }
}
