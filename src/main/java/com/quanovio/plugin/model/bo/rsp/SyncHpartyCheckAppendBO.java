/*
 * Pairs a plugin ID with its extra non-region auth parameters, kept as one JSON string, for token
 * syncing; Lombok adds a builder and both constructors.
 */
package com.quanovio.plugin.model.bo.rsp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 描述：用于同步沃运营token数据额外参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SyncHpartyCheckAppendBO implements Serializable {
    /**
     * Kept fixed so serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 插件ID 插件定义用表的主键ID
     */
    private Long pluginId;
    /**
     * 用于接口认证非区域参数的json数组
     */
    private String appendContent;
}
