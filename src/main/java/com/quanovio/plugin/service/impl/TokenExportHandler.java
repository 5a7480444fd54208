/*
 * Builds the export sheet for the token plugin. It loads the JWT binding rows for the requested
 * deployment ids and turns each one into a spreadsheet row under a fixed five-column header,
 * returning a single ExportBO wrapped in a list. The column order is what ties the header to the
 * rows.
 */
package com.quanovio.plugin.service.impl;

import com.alibaba.excel.metadata.Sheet;
import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 点令牌插件导出
 */
@Component
@PluginTypeHandlerType(value = "token", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class TokenExportHandler extends AbstractPluginHandler<List<ExportBO>> {

    private static final Logger log = LogManager.getLogger(TokenExportHandler.class);

    @Resource
    private AbilityPluginJwtMapper abilityPluginJwtMapper;

    @Override
    public RspBO<List<ExportBO>> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        List<ExportBO> exportBOList = Lists.newArrayList();
        // The id list is passed to the mapper unchanged, so how a null or empty list behaves
        // depends on that query.
        List<Long> abilityPluginDeployIds = abilityPluginReqBO.getAbilityPluginDeployIds();
        List<AbilityPluginJwtPO> abilityPluginJwtPOList = abilityPluginJwtMapper.queryPluginJwtByPluginDeployIds(abilityPluginDeployIds);
        List<List<Object>> provideDeployRows = Lists.newArrayList();
        Sheet sheet = new Sheet(1, 3);
        sheet.setSheetName("ability_plugin_jwt");
        sheet.setAutoWidth(Boolean.TRUE);
        // Each header entry is a one-element list, giving one header cell per column: pluginJwtId,
        // abilityPluginDeployId, timestampPath, transIdPath, tokenPath.
        List<List<String>> header = Lists.newArrayList();
        List<String> strs = Lists.newArrayList();
        strs.add("pluginJwtId");
        header.add(strs);

        strs = Lists.newArrayList();
        strs.add("abilityPluginDeployId");
        header.add(strs);

        strs = Lists.newArrayList();
        strs.add("timestampPath");
        header.add(strs);

        strs = Lists.newArrayList();
        strs.add("transIdPath");
        header.add(strs);

        strs = Lists.newArrayList();
        strs.add("tokenPath");
        header.add(strs);
        sheet.setHead(header);
        // Values are added in the same order as the header columns, so changing one list without
        // the other puts data under the wrong heading; if the query returns no rows, the sheet
        // holds only the header.
        for (AbilityPluginJwtPO abilityPluginJwtPO : abilityPluginJwtPOList) {
            List<Object> objs = Lists.newArrayList();
            objs.add(abilityPluginJwtPO.getPluginJwtId());
            objs.add(abilityPluginJwtPO.getAbilityPluginDeployId());
            objs.add(abilityPluginJwtPO.getTimestampPath());
            objs.add(abilityPluginJwtPO.getTransIdPath());
            objs.add(abilityPluginJwtPO.getTokenPath());
            provideDeployRows.add(objs);
        }
        // The result always holds exactly one ExportBO, for the sheet named ability_plugin_jwt.
        ExportBO exportBO = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();
        exportBOList.add(exportBO);
        return RspBO.success(exportBOList);
    }
}
