/*
 * Carries a list of token ids for a token list task request; equality, hashing and the text form
 * depend on that list alone.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

public class PluginJdHpartyCheckTokenListTaskReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> jdHpartyCheckTokenIds;

    public List<Long> getJdHpartyCheckTokenIds() {
        return this.jdHpartyCheckTokenIds;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through the
     * getter and alter the results of equals and hashCode.
     */
    public void setJdHpartyCheckTokenIds(final List<Long> jdHpartyCheckTokenIds) {
        this.jdHpartyCheckTokenIds = jdHpartyCheckTokenIds;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PluginJdHpartyCheckTokenListTaskReqBO)) {
            return false;
        }
        final PluginJdHpartyCheckTokenListTaskReqBO other = (PluginJdHpartyCheckTokenListTaskReqBO) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$jdHpartyCheckTokenIds = this.getJdHpartyCheckTokenIds();
        final Object other$jdHpartyCheckTokenIds = other.getJdHpartyCheckTokenIds();
        // List equality compares elements in order, so [1, 2] and [2, 1] are unequal. Two empty
        // lists are equal to each other but not to a null list.
        if (this$jdHpartyCheckTokenIds == null ? other$jdHpartyCheckTokenIds != null : !this$jdHpartyCheckTokenIds.equals(other$jdHpartyCheckTokenIds)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PluginJdHpartyCheckTokenListTaskReqBO;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $jdHpartyCheckTokenIds = this.getJdHpartyCheckTokenIds();
        // A null list adds 43, giving 102, while an empty list adds its hashCode of 1, giving 60.
        result = result * PRIME + ($jdHpartyCheckTokenIds == null ? 43 : $jdHpartyCheckTokenIds.hashCode());
        return result;
    }

    public String toString() {
        return "PluginJdHpartyCheckTokenListTaskReqBO(jdHpartyCheckTokenIds=" + this.getJdHpartyCheckTokenIds() + ")";
    }
}
