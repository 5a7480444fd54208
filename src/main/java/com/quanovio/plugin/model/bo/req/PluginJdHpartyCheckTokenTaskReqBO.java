/*
 * Carries one token id for a token task request, with equality, hashing and the text form based on
 * that id alone.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

public class PluginJdHpartyCheckTokenTaskReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long jdHpartyCheckTokenId;

    public Long getJdHpartyCheckTokenId() {
        return this.jdHpartyCheckTokenId;
    }

    public void setJdHpartyCheckTokenId(final Long jdHpartyCheckTokenId) {
        this.jdHpartyCheckTokenId = jdHpartyCheckTokenId;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PluginJdHpartyCheckTokenTaskReqBO)) {
            return false;
        }
        final PluginJdHpartyCheckTokenTaskReqBO other = (PluginJdHpartyCheckTokenTaskReqBO) o;
        // Asking the other side through canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject this class.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$jdHpartyCheckTokenId = this.getJdHpartyCheckTokenId();
        final Object other$jdHpartyCheckTokenId = other.getJdHpartyCheckTokenId();
        // Null matches only null, so two requests with no token id are equal.
        if (this$jdHpartyCheckTokenId == null ? other$jdHpartyCheckTokenId != null : !this$jdHpartyCheckTokenId.equals(other$jdHpartyCheckTokenId)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PluginJdHpartyCheckTokenTaskReqBO;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $jdHpartyCheckTokenId = this.getJdHpartyCheckTokenId();
        // A token id of 7 hashes to 1*59 + 7 = 66, because Long hashes small non-negative values
        // to themselves; a null id gives 102.
        result = result * PRIME + ($jdHpartyCheckTokenId == null ? 43 : $jdHpartyCheckTokenId.hashCode());
        return result;
    }

    public String toString() {
        // A missing id prints as jdHpartyCheckTokenId=null.
        return "PluginJdHpartyCheckTokenTaskReqBO(jdHpartyCheckTokenId=" + this.getJdHpartyCheckTokenId() + ")";
    }
}
