/*
 * Request read by addPluginExt and modPluginExt, which both require appCode, ipWhileList and
 * clusterId.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class SaveExtIpReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 扩展表id
     */
    private Long pluginIpId;

    /**
     * 插件id
     */
    private Long pluginId;

    /**
     * 应用编码 非null
     */
    private String appCode;

    /**
     * IP白名单 非null
     */
    private String ipWhileList;

    Long clusterId;

}
