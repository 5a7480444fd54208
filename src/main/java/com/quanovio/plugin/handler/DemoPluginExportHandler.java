/*
 * Annotated for plugin type demo at the export extension point. It overrides only the
 * ability-plugin query, which answers every request with a success result holding an empty
 * ExportBO list and never reads the request argument.
 */
package com.quanovio.plugin.handler;

import com.google.common.collect.Lists;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 导出时，接口定义
 */
@Component
@PluginTypeHandlerType(value = "demo", position = ExtensionPointPositionEnum.EXPORT_POSITION)
public class DemoPluginExportHandler extends AbstractPluginHandler<List<ExportBO>> {

    private static final Logger logger = LogManager.getLogger(DemoPluginExportHandler.class);

    @Override
    public RspBO<List<ExportBO>> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        // A new list is built on each call, so a caller that adds entries does not affect other
        // requests.
        List<ExportBO> exportBOList = Lists.newArrayList();
        return RspBO.success(exportBOList);
    }

}
