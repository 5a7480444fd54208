/*
 * Adds appId, appRegionName, the appRegion array and the appendContents list to the stored
 * settings row; equality and hash code include the inherited fields.
 */
package com.quanovio.plugin.model.bo.rsp;

import com.quanovio.plugin.model.po.PluginG3PlusHpartyCheckPO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * G3Plus插件扩展配置及其应用/分区、拼装内容
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PluginG3PlusHpartyCheckRspBO extends PluginG3PlusHpartyCheckPO {
    private static final long serialVersionUID = 1L;

    private Long appId;

    private String appRegionName;

    private String[] appRegion;

    private List<String> appendContents;
}
