/*
 * Exports plugin priority records as one spreadsheet sheet for the ability plugin deploy ids given
 * in a request. The annotation registers it as the handler for the "priority" type at the export
 * position. handleGetAbilityPlugin queries the mapper, builds a three-column header and adds one
 * row per record in the same column order. It then wraps the sheet and its rows in a single
 * ExportBO.
 */
package com.quanovio.plugin.service.impl;

import com.alibaba.excel.metadata.Sheet;
import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.model.po.PluginPriorityPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 导出能力插件的优先级数据
 */
@Component
@PluginTypeHandlerType(value = "priority", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class PriorityExportHandler extends AbstractPluginHandler<List<ExportBO>> {

    @Resource
    private PluginPriorityMapper pluginPriorityMapper;

    /**
     * Returns a list holding exactly one ExportBO; when the mapper returns an empty list, the
     * sheet carries only its header and has no data rows.
     */
    public RspBO<List<ExportBO>> handleGetAbilityPlugin(final AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        final List<ExportBO> exportBOList = Lists.newArrayList();
        final List<Long> abilityPluginDeployIds = abilityPluginReqBO.getAbilityPluginDeployIds();
        final List<PluginPriorityPO> pluginPriorityPOList =
                pluginPriorityMapper.queryPluginByPluginDeployIds(abilityPluginDeployIds);
        final List<List<Object>> provideDeployRows = Lists.newArrayList();
        final Sheet sheet = new Sheet(1, 3);
        sheet.setSheetName("plugin_priority");
        sheet.setAutoWidth(Boolean.TRUE);
        // Each header column is its own one-element list, and the column order here must match the
        // order in which values are added to each row below.
        final List<List<String>> header = Lists.newArrayList();
        List<String> strs = Lists.newArrayList();
        strs.add("pluginPriorityId");
        header.add(strs);
        strs = Lists.newArrayList();
        strs.add("abilityPluginDeployId");
        header.add(strs);
        strs = Lists.newArrayList();
        strs.add("priority");
        header.add(strs);
        sheet.setHead(header);
        // Each record becomes one row of id, deploy id and priority, in header order, so changing
        // either side alone would put values under the wrong column.
        for (final PluginPriorityPO pluginPriorityPO : pluginPriorityPOList) {
            final List<Object> objs = Lists.newArrayList();
            objs.add(pluginPriorityPO.getPluginPriorityId());
            objs.add(pluginPriorityPO.getAbilityPluginDeployId());
            objs.add(pluginPriorityPO.getPriority());
            provideDeployRows.add(objs);
        }
        final ExportBO exportBO = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();
        exportBOList.add(exportBO);
        return RspBO.success(exportBOList);
    }
}
