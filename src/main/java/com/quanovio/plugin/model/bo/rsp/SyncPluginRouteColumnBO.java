/*
 * Serializable holder linking a plugin id to one route table column key and the node path that
 * column sits under, with Lombok-generated accessors.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * 路由规则表字段同步BO
 *
 */
@Data
public class SyncPluginRouteColumnBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 插件id
     */
    private Long abilityPluginId;
    /**
     * 路由规则表字段所属节点路径
     */
    private String columnPath;
    /**
     * 路由规则表字段
     */
    private String columnKey;

}
