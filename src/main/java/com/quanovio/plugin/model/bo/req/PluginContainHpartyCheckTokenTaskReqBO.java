/*
 * Serializable request carrying one authentication request id, with accessors generated by Lombok
 * @Data.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.Data;

import java.io.Serializable;

@Data
public class PluginContainHpartyCheckTokenTaskReqBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 鉴权请求Id
	 */
	private Long hpartyCheckTokenId;
}
