/*
 * Builds the export for the "hpartyCheck" plugin type at the export position. Given ability plugin
 * deploy ids, it loads the rows linking deployments to token records and writes them as one sheet.
 * It then loads the token rows those links reference and writes them as a second sheet. Each
 * ExportBO pairs an EasyExcel Sheet definition with rows whose values follow the header column
 * order. When no linking rows exist, the response carries a null list rather than an empty one,
 * and the token mapper is never called.
 */
package com.quanovio.plugin.service.impl;

import com.alibaba.excel.metadata.Sheet;
import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginHpartyCheckMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.AbilityPluginHpartyCheckPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.service.HpartyCheckPluginHandler;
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
 * @description 会签配置导出服务handler
 */
@Component
@PluginTypeHandlerType(value = "hpartyCheck", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class HpartyCheckExportHandler extends AbstractPluginHandler<List<ExportBO>> {

    private static final Logger log = LogManager.getLogger(HpartyCheckPluginHandler.class);

    @Resource
    AbilityPluginHpartyCheckMapper abilityPluginHpartyCheckMapper;

    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    public RspBO<List<ExportBO>> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        List<ExportBO> exportBOList = null;

        List<Long> abilityPluginDeployIds = abilityPluginReqBO.getAbilityPluginDeployIds();
        // The deploy id list goes straight to the mapper; no null or empty check is made on it
        // before the query.
        List<AbilityPluginHpartyCheckPO> abilityPluginHpartyCheckPOList = abilityPluginHpartyCheckMapper.queryPluginByPluginDeployIds(abilityPluginDeployIds);
        if (!CollectionUtils.isEmpty(abilityPluginHpartyCheckPOList)) {
            exportBOList = Lists.newArrayList();
            List<List<Object>> provideDeployRows = Lists.newArrayList();
            // Sheet number 1 holds the linking rows and the token sheet uses number 2, so the two
            // sheets keep a fixed order in the export.
            Sheet sheet = new Sheet(1, 3);
            sheet.setSheetName("ability_plugin_hparty_check");
            sheet.setAutoWidth(Boolean.TRUE);
            // Each inner list is one column's header and holds a single name; the three columns
            // here must match the three values added per row below, in the same order.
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

            // One row per linking record, with values in header order: link id, deploy id, token
            // id.
            for (AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO : abilityPluginHpartyCheckPOList) {
                List<Object> objs = Lists.newArrayList();
                objs.add(abilityPluginHpartyCheckPO.getAbilityPluginHpartyCheckId());
                objs.add(abilityPluginHpartyCheckPO.getAbilityPluginDeployId());
                objs.add(abilityPluginHpartyCheckPO.getHpartyCheckTokenId());
                provideDeployRows.add(objs);
            }
            // The linking sheet is added to the list first, and the token sheet follows it.
            ExportBO exportBO = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();
            exportBOList.add(exportBO);

            // Token ids are taken from every linking row, with duplicates and nulls kept; which
            // token rows come back, and in what order, depends on queryByHpartyCheckTokenIds.
            List<Long> hpartyCheckTokenIds = abilityPluginHpartyCheckPOList.stream().map(po -> po.getHpartyCheckTokenId()).collect(Collectors.toList());
            List<HpartyCheckTokenPO> hpartyCheckTokenPOList = hpartyCheckTokenMapper.queryByHpartyCheckTokenIds(hpartyCheckTokenIds);
            sheet = new Sheet(2, 3);
            sheet.setSheetName("hparty_check_token");
            sheet.setAutoWidth(Boolean.TRUE);
            // header, strs and provideDeployRows are reassigned to fresh lists rather than
            // cleared, because the first sheet and its ExportBO still reference the old lists.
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
            // Nine values per token row in header order, including clientSecret, userPassword and
            // accessToken exactly as the mapper returns them.
            for (HpartyCheckTokenPO hpartyCheckTokenPO : hpartyCheckTokenPOList) {
                List<Object> objs = Lists.newArrayList();
                objs.add(hpartyCheckTokenPO.getHpartyCheckTokenId());
                objs.add(hpartyCheckTokenPO.getPluginId());
                objs.add(hpartyCheckTokenPO.getClientId());
                objs.add(hpartyCheckTokenPO.getClientSecret());
                objs.add(hpartyCheckTokenPO.getUserName());
                objs.add(hpartyCheckTokenPO.getUserPassword());
                objs.add(hpartyCheckTokenPO.getTokenPath());
                objs.add(hpartyCheckTokenPO.getAccessToken());
                objs.add(hpartyCheckTokenPO.getExpiresIn());
                provideDeployRows.add(objs);
            }
            ExportBO hpartyCheckToken = ExportBO.builder().sheet(sheet).rows(provideDeployRows).build();
            exportBOList.add(hpartyCheckToken);
        }

        return RspBO.success(exportBOList);
    }
}
