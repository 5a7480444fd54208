/*
 * Wraps one token-table id as a serializable request whose equals, hashCode and toString look only
 * at that id.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

public class PluginMultiHpartyCheckTokenTaskReqBO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * token表id
	 */
	private Long hpartyCheckTokenId;
	public Long getHpartyCheckTokenId() {
		return hpartyCheckTokenId;
	}

	public void setHpartyCheckTokenId(Long hpartyCheckTokenId) {
		this.hpartyCheckTokenId = hpartyCheckTokenId;
	}

	/**
	 * Two requests are equal when both ids are null or both hold the same Long value. The
	 * comparison goes through equals, not ==, so boxed ids outside the Long cache still match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PluginMultiHpartyCheckTokenTaskReqBO)) return false;
		PluginMultiHpartyCheckTokenTaskReqBO other = (PluginMultiHpartyCheckTokenTaskReqBO) o;
		if (!other.canEqual((Object) this))
			return false;
		Object this$hpartyCheckTokenId = this.getHpartyCheckTokenId();
		Object other$hpartyCheckTokenId = other.getHpartyCheckTokenId();
		if (this$hpartyCheckTokenId == null ? other$hpartyCheckTokenId != null : !this$hpartyCheckTokenId.equals(other$hpartyCheckTokenId))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof PluginMultiHpartyCheckTokenTaskReqBO;
	}

	/**
	 * Gives 59 plus Long.hashCode of the id, which folds the high 32 bits into the low ones; id 7
	 * gives 66, and a null id gives 102.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $hpartyCheckTokenId = this.getHpartyCheckTokenId();
		result = result * PRIME + ($hpartyCheckTokenId == null ? 43 : $hpartyCheckTokenId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PluginMultiHpartyCheckTokenTaskReqBO(hpartyCheckTokenId=" + this.getHpartyCheckTokenId() + ")";
	}
}
