/*
 * Serializable holder pairing a plugin id with a route condition description and a string key and
 * value, both kept as strings, with Lombok-generated accessors, equals and hashCode.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * 增加路由扩展请求VO
 *
 */
@Data
public class SyncPluginRouteExtBO implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 插件id
     */
    private Long abilityPluginId;
    /**
     * 路由条件描述
     */
    private String routeExtDesc;
    /**
     * 路由规则表字段id
     */
    private String extKey;
    /**
     * 路由规则记录id
     */
    private String extValue;
}
