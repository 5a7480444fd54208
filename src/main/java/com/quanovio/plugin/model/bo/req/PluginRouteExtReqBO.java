/*
 * Serializable Lombok data holder giving a route id, a routing logic string, an integer priority
 * and four positional argument strings.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description : 插件路由扩展信息请求bo
 */
@Data
public class PluginRouteExtReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long routeId;
    private String routeLogic;
    private Integer priority;
    private String argsFirst;
    private String argsSecond;
    private String argsThird;
    private String argsFourth;


}
