/*
 * Serializable request carrying a list of authentication request ids, with accessors generated by
 * Lombok @Data.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class PluginContainHpartyCheckTokenListTaskReqBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 鉴权请求Ids
	 */
	private List<Long> hpartyCheckTokenIds;

}
