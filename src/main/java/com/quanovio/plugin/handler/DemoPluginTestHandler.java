/*
 * Serves the ability-test extension point for plugin type demo. Head-info requests get a success
 * result wrapping an empty map, and the argument passed in is ignored.
 */
package com.quanovio.plugin.handler;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 流程测试
 */
@Component
@PluginTypeHandlerType(value = "demo", position = ExtensionPointPositionEnum.ABILITY_TEST_POSITION)
public class DemoPluginTestHandler extends AbstractPluginHandler {

    private static final Logger log = LogManager.getLogger(DemoPluginTestHandler.class);

    @Override
    public RspBO handleHeadInfo(Object o) throws ZTBusinessException {
        // Capacity 16 equals HashMap's default, and nothing is added, so the returned map is
        // empty.
        Map map = new HashMap(16);
        //这里的放入map的值，是前端流程中接收的值(demo的事例，只是作为占位用，便于前端组件接收)

        return RspBO.success(map);
    }

}
