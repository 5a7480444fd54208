/*
 * Wraps a single multi-application plugin id as a serializable request whose equality and hash
 * depend only on that id.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

public class PluginMultiHpartyCheckTaskReqBO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 多应用插件id
	 */
	private Long pluginId;

	public Long getPluginId() {
		return pluginId;
	}

	public void setPluginId(Long pluginId) {
		this.pluginId = pluginId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PluginMultiHpartyCheckTaskReqBO)) return false;
		PluginMultiHpartyCheckTaskReqBO other = (PluginMultiHpartyCheckTaskReqBO) o;
		// canEqual lets a subclass decline equality so the relation stays symmetric.
		if (!other.canEqual((Object) this))
			return false;
		Object this$pluginId = this.getPluginId();
		Object other$pluginId = other.getPluginId();
		if (this$pluginId == null ? other$pluginId != null : !this$pluginId.equals(other$pluginId))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof PluginMultiHpartyCheckTaskReqBO;
	}

	/**
	 * Computes 59 plus the id's hash, or 59+43=102 when the id is null; an id of 5 gives 59+5=64.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $pluginId = this.getPluginId();
		result = result * PRIME + ($pluginId == null ? 43 : $pluginId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PluginMultiHpartyCheckTaskReqBO(pluginId=" + this.getPluginId() + ")";
	}
}
