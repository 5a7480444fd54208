/*
 * Builds the export data for the g3PlusHPC plugin's extension tables. handleGetAbilityPlugin loads
 * the extension rows for the requested plugin deploy ids and turns them into a first sheet. It
 * then collects their hpartyCheckTokenId values, loads those token rows and turns them into a
 * second sheet. Each sheet travels as an ExportBO that pairs an EasyExcel Sheet (name and header)
 * with a list of rows whose cell order follows the header order. The result list holds two
 * ExportBOs, extension sheet first, or is null when no extension rows match.
 */
package com.quanovio.plugin.service;

import com.alibaba.excel.metadata.Sheet;
import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>Description: 插件扩展表导出类</p>
 */
@Component
@PluginTypeHandlerType(value = "g3PlusHPC", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class G3PlusHpartyCheckExportHandler extends AbstractPluginHandler<List<ExportBO>> {
    private static final Logger logger = LogManager.getLogger(G3PlusHpartyCheckExportHandler.class);
    @Resource
    AbilityPluginG3PlusHpartyCheckMapper abilityPluginG3PlusHpartyCheckMapper;
    @Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;

    @Override
    public RspBO<List<ExportBO>> handleGetAbilityPlugin(final AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 插件扩展表导出");
        // Stays null unless extension rows are found, so a request with no matches returns
        // RspBO.success(null) rather than an empty list.
        List<ExportBO> exportBOList = null;
        List<Long> abilityPluginDeployIds = abilityPluginReqBO.getAbilityPluginDeployIds();
        // The deploy ids are passed straight from the request to the mapper; the handler itself
        // does no check for a null or empty id list.
        final List<AbilityPluginG3PlusHpartyCheckPO> abilityPluginG3PlusHpartyCheckPOList = abilityPluginG3PlusHpartyCheckMapper.queryPluginByPluginDeployIds(abilityPluginDeployIds);
        if (!CollectionUtils.isEmpty(abilityPluginG3PlusHpartyCheckPOList)) {
            exportBOList = Lists.newArrayList();
            List<List<Object>> provideDeployRows = Lists.newArrayList();
            com.alibaba.excel.metadata.Sheet sheet = new com.alibaba.excel.metadata.Sheet(1, 3);
            sheet.setSheetName("ability_plugin_g3plus_hparty_check");
            sheet.setAutoWidth(Boolean.TRUE);
            // EasyExcel takes the header as a list of columns, each column being a list of header
            // cells, so every column name goes into its own one-element list.
            List<List<String>> header = Lists.newArrayList();
            List<String> strs = Lists.newArrayList();
            strs.add("abilityPluginHpartyCheckId");
            header.add(strs);

            strs = Lists.newArrayList();
            strs.add("abilityPluginDeployId");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("hpartyCheckTokenId");
            header.add(strs);

            sheet.setHead(header);
            // 第一个sheet页-插件扩展表
            for (AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO : abilityPluginG3PlusHpartyCheckPOList) {
                List<Object> objs = Lists.newArrayList();
                objs.add(abilityPluginG3PlusHpartyCheckPO.getAbilityPluginHpartyCheckId());
                objs.add(abilityPluginG3PlusHpartyCheckPO.getAbilityPluginDeployId());
                objs.add(abilityPluginG3PlusHpartyCheckPO.getHpartyCheckTokenId());
                provideDeployRows.add(objs);
            }

            ExportBO exportBO = ExportBO.builder()
                    .sheet(sheet)
                    .rows(provideDeployRows).build();
            exportBOList.add(exportBO);

            // Token ids are taken one per extension row, in row order, with no de-duplication or
            // null filtering, so two rows sharing a token contribute the same id twice.
            List<Long> hpartyCheckTokenIds = abilityPluginG3PlusHpartyCheckPOList.stream().map(AbilityPluginG3PlusHpartyCheckPO::getHpartyCheckTokenId).collect(Collectors.toList());
            // Rows come back in whatever order the mapper returns, so token sheet rows need not
            // line up with extension sheet rows.
            List<G3PlusHpartyCheckTokenPO> g3PlusHpartyCheckTokenPOList = g3PlusHpartyCheckTokenMapper.queryByHpartyCheckTokenIds(hpartyCheckTokenIds);
            // The variables sheet, header and provideDeployRows are reassigned to new objects
            // instead of being cleared, because the first ExportBO still holds the earlier
            // objects; clearing them in place would empty or overwrite the first sheet.
            sheet = new com.alibaba.excel.metadata.Sheet(2, 3);
            sheet.setSheetName("hparty_check_token");
            sheet.setAutoWidth(Boolean.TRUE);
            header = Lists.newArrayList();
            strs = Lists.newArrayList();
            strs.add("hpartyCheckTokenId");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("pluginId");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("clientId");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("clientSecret");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("userName");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("userPassword");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("tokenPath");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("accessToken");
            header.add(strs);
            strs = Lists.newArrayList();
            strs.add("expiresIn");
            header.add(strs);
            sheet.setHead(header);
            provideDeployRows = Lists.newArrayList();
            // One row per token returned by the mapper, with nine cells in header order from
            // hpartyCheckTokenId to expiresIn.
            for (G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO : g3PlusHpartyCheckTokenPOList) {
                List<Object> objs = Lists.newArrayList();
                objs.add(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                objs.add(g3PlusHpartyCheckTokenPO.getPluginId());
                objs.add(g3PlusHpartyCheckTokenPO.getClientId());
                objs.add(g3PlusHpartyCheckTokenPO.getClientSecret());
                objs.add(g3PlusHpartyCheckTokenPO.getUserName());
                objs.add(g3PlusHpartyCheckTokenPO.getUserPassword());
                objs.add(g3PlusHpartyCheckTokenPO.getTokenPath());
                objs.add(g3PlusHpartyCheckTokenPO.getAccessToken());
                objs.add(g3PlusHpartyCheckTokenPO.getExpiresIn());

                provideDeployRows.add(objs);
            }
            // By this point strs only holds the last header column list, expiresIn.
            logger.debug("G3PlusHpartyCheckExportHandler.handleGetAbilityPlugin strs={}", strs);
            logger.debug("G3PlusHpartyCheckExportHandler.handleGetAbilityPlugin header={}", header);
            logger.debug("G3PlusHpartyCheckExportHandler.handleGetAbilityPlugin sheet={}", sheet);

            // rows hold credentials and tokens, so only their count is logged
            logger.debug("G3PlusHpartyCheckExportHandler.handleGetAbilityPlugin provideDeployRows size={}", provideDeployRows.size());
            // Added second, so consumers see the token sheet after the extension sheet.
            ExportBO hpartyCheckToken = ExportBO.builder()
                    .sheet(sheet)
                    .rows(provideDeployRows).build();
            exportBOList.add(hpartyCheckToken);
        }
        return RspBO.success(exportBOList);
    }

}
