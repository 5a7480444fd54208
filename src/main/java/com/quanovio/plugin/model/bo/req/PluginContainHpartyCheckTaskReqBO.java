/*
 * Serializable request carrying only a plugin id; @Builder builds it through the one-argument
 * constructor, and the empty constructor allows setter-based filling.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

/**
 * 服务鉴权
 */
@Data
@Builder
public class PluginContainHpartyCheckTaskReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    public PluginContainHpartyCheckTaskReqBO(Long pluginId) {
        this.pluginId = pluginId;
    }

    public PluginContainHpartyCheckTaskReqBO() {
    }
}
