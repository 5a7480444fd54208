/*
 * Serializable data holder for one route extension entry of a plugin: route id, plugin id, name
 * and unique key, route logic, priority and four string arguments, with accessors, equals,
 * hashCode and toString generated by Lombok.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * 增加路由扩展列表返回值
 *
 */
@Data
public class PluginRouteExtRspBO implements Serializable  {

    /**
     * A fixed version id keeps serialized instances readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 路由规则id
     */
    private Long routeId;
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
