/*
 * Holds one row of the priority plugin extension table: the ability plugin it belongs to, its
 * priority level, a deploy ID and audit fields, with accessors generated by Lombok's @Data.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 优先级插件表（扩展表）
 * </p>
 *
 */
@Data
public class PluginPriorityPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 能力插件ID（对应ability_plugin_id） */
    private Long abilityPluginId;

    /** 能力优先级 */
    private Integer priority;

    private Long pluginPriorityId;
    private Long abilityPluginDeployId;
    private Long createUserId;
    private Date createTime;
    private Long updateUserId;
    private Date updateTime;
}
