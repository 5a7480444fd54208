/*
 * Exports the route configuration of a set of ability plugin deploy ids as two spreadsheet sheets,
 * one built from plugin_route_column and one from plugin_route_ext. The annotation tags the
 * handler for plugin type "route" at the export extension point. For each table,
 * handleGetAbilityPlugin queries the rows by the request's deploy ids and builds a sheet with one
 * header per column. It then turns each record into a row whose values follow the header order,
 * and returns the two ExportBO objects in sheet order.
 */
package com.quanovio.plugin.service.impl;

import com.alibaba.excel.metadata.Sheet;
import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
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
 * @description: 路由类型插件导出 策略 处理器
 */
@Component
@PluginTypeHandlerType(value = "route", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class RouteExportHandler extends AbstractPluginHandler<List<ExportBO>> {

    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;

    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Override
    public RspBO<List<ExportBO>> handleGetAbilityPlugin(final AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {

        List<ExportBO> exportBOList = Lists.newArrayList();

        // Both mapper queries below filter by this same list, so the two sheets cover the same
        // deploy ids.
        List<Long> abilityPluginDeployIds = abilityPluginReqBO.getAbilityPluginDeployIds();

        /*************插查询 路由字段表（plugin_route_column）数据  开始*************/

        List<PluginRouteColumnPO> pluginRouteColumnPOList = pluginRouteColumnMapper.queryPluginByPluginDeployIds(abilityPluginDeployIds);

        List<List<Object>> provideDeployRows = Lists.newArrayList();

        // Sheet number 1 puts the column table first; the extension sheet further down is numbered
        // 2.
        Sheet sheet = new Sheet(1, 3);
        sheet.setSheetName("plugin_route_column");
        sheet.setAutoWidth(Boolean.TRUE);

        // Each inner list holds the header cell for one column, so four single-element lists give
        // four columns: routeColumnId, abilityPluginDeployId, columnPath, columnKey.
        List<List<String>> header  = Lists.newArrayList();
        List<String> strs = Lists.newArrayList();
        strs.add("routeColumnId");
        header.add(strs) ;

        strs = Lists.newArrayList();
        strs.add("abilityPluginDeployId");
        header.add(strs) ;

        strs = Lists.newArrayList();
        strs.add("columnPath");
        header.add(strs) ;
        strs = Lists.newArrayList();
        strs.add("columnKey");
        header.add(strs) ;
        sheet.setHead(header);

        // Values are added in header order, and changing one order without the other puts data
        // under the wrong column. An empty query result still yields a sheet that has headers
        // only.
        for (PluginRouteColumnPO pluginRouteColumnPO: pluginRouteColumnPOList) {
            List<Object> objs = Lists.newArrayList();
            objs.add(pluginRouteColumnPO.getRouteColumnId());
            objs.add(pluginRouteColumnPO.getAbilityPluginDeployId());
            objs.add(pluginRouteColumnPO.getColumnPath());
            objs.add(pluginRouteColumnPO.getColumnKey());
            provideDeployRows.add(objs);
        }

        ExportBO exportBO = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();

        exportBOList.add(exportBO);

        /*************查询 路由字段表（plugin_route_column）数据  结束*************/

        List<PluginRouteExtPO> pluginRouteExtPOList = pluginRouteExtMapper.queryPluginByPluginDeployIds(abilityPluginDeployIds);

        // New sheet, header and row objects are created here instead of changing the first
        // sheet's, which has already been handed to the first ExportBO.
        sheet = new Sheet(2, 3);
        sheet.setSheetName("plugin_route_ext");
        sheet.setAutoWidth(Boolean.TRUE);

        header = Lists.newArrayList();

        strs = Lists.newArrayList();
        strs.add("routeExtId");
        header.add(strs) ;
        strs = Lists.newArrayList();
        strs.add("abilityPluginDeployId");
        header.add(strs) ;
        strs = Lists.newArrayList();
        strs.add("routeExtDesc");
        header.add(strs) ;
        strs = Lists.newArrayList();
        strs.add("extKey");
        header.add(strs) ;
        strs = Lists.newArrayList();
        strs.add("extValue");
        header.add(strs) ;
        sheet.setHead(header);

        provideDeployRows = Lists.newArrayList();

        // Five values per record, matching the five headers above, including the free-text
        // description and the key/value pair.
        for (PluginRouteExtPO pluginRouteExtPO: pluginRouteExtPOList) {
            List<Object> objs = Lists.newArrayList();
            objs.add(pluginRouteExtPO.getRouteExtId());
            objs.add(pluginRouteExtPO.getAbilityPluginDeployId());
            objs.add(pluginRouteExtPO.getRouteExtDesc());
            objs.add(pluginRouteExtPO.getExtKey());
            objs.add(pluginRouteExtPO.getExtValue());
            provideDeployRows.add(objs);
        }

        ExportBO PluginRouteExt = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();

        // The list order, column sheet first and extension sheet second, matches the sheet numbers
        // 1 and 2.
        exportBOList.add(PluginRouteExt);
        /*************插查询 路由扩展表（plugin_route_ext）数据  结束*************/

        return RspBO.success(exportBOList);
    }
}
