/*
 * Serializable data holder for syncing one plugin route, carrying the same plugin, logic, priority
 * and argument fields as the route extension response but no route id, with Lombok-generated
 * accessors, equals and hashCode.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * 增加路由同步请求VO
 *
 */
@Data
public class SyncPluginRouteBO implements Serializable {


    /**
     * Pinned to 1 so Java serialization does not reject instances after recompiling.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 插件id
     */
    private Long pluginId;
    /**
     * 路由规则插件名称
     */
    private String routePluginName;
    /**
     * 路由规则插件唯一性标识
     */
    private String routePluginEname;
    /**
     * 路由规则逻辑
     */
    private String routeLogic;
    /**
     * 顺序
     */
    private Integer priority;
    /**
     * 参数1
     */
    private String argsFirst;
    /**
     * 参数2
     */
    private String argsSecond;
    /**
     * 参数3
     */
    private String argsThird;
    /**
     * 参数4
     */
    private String argsFourth;


}
