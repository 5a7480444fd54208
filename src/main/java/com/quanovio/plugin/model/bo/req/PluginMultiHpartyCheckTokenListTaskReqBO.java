/*
 * Wraps a list of token-table ids as a serializable request; equality, hash and text form all
 * delegate to that list.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

public class PluginMultiHpartyCheckTokenListTaskReqBO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * token表id集合
	 */
	private List<Long> hpartyCheckTokenIds;

	/**
	 * Returns the held list itself, so adding ids through it changes this object's hashCode.
	 */
	public List<Long> getHpartyCheckTokenIds() {
		return hpartyCheckTokenIds;
	}

	public void setHpartyCheckTokenIds(List<Long> hpartyCheckTokenIds) {
		this.hpartyCheckTokenIds = hpartyCheckTokenIds;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PluginMultiHpartyCheckTokenListTaskReqBO)) return false;
		PluginMultiHpartyCheckTokenListTaskReqBO other = (PluginMultiHpartyCheckTokenListTaskReqBO) o;
		if (!other.canEqual((Object) this))
			return false;
		Object this$hpartyCheckTokenIds = this.getHpartyCheckTokenIds();
		Object other$hpartyCheckTokenIds = other.getHpartyCheckTokenIds();
		// List equality is order-sensitive: ids [1, 2] and [2, 1] make the two requests unequal,
		// and a null list equals only a null list.
		if (this$hpartyCheckTokenIds == null ? other$hpartyCheckTokenIds != null : !this$hpartyCheckTokenIds.equals(other$hpartyCheckTokenIds))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof PluginMultiHpartyCheckTokenListTaskReqBO;
	}

	/**
	 * A null list gives 1*59+43=102; otherwise the result is 59 plus the list's own hash, which
	 * depends on every element and its position.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $hpartyCheckTokenIds = this.getHpartyCheckTokenIds();
		result = result * PRIME + ($hpartyCheckTokenIds == null ? 43 : $hpartyCheckTokenIds.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PluginMultiHpartyCheckTokenListTaskReqBO(hpartyCheckTokenIds=" + this.getHpartyCheckTokenIds() + ")";
	}
}
