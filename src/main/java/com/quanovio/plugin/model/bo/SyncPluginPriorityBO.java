/*
 * Serializable pair of an ability plugin ID and its priority, with Lombok-generated accessors,
 * equals, hashCode and toString.
 */
package com.quanovio.plugin.model.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SyncPluginPriorityBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 能力插件ID
     */
    private Long abilityPluginId;
    /**
     * 优先级
     */
    private Integer priority;
}
