package com.quanovio.portalcommon.service;

import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal library's plugin dispatcher: finds the handler bean registered with
 * {@link PluginTypeHandlerType} for (plugin type, extension point code) and calls it. The
 * annotation is read from the target class, since handlers may be proxies.
 */
@Service
public class PluginService {

    private static final Logger log = LogManager.getLogger(PluginService.class);

    private final ApplicationContext applicationContext;

    public PluginService(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The handler of (pluginType, positionCode), or null when none is registered.
     */
    public AbstractPluginHandler getHandler(String pluginType, String positionCode) {
        AbstractPluginHandler found = null;
        for (Map.Entry<String, AbstractPluginHandler> entry : applicationContext.getBeansOfType(AbstractPluginHandler.class).entrySet()) {
            PluginTypeHandlerType type = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(entry.getValue()), PluginTypeHandlerType.class);
            if (type != null && type.value().equals(pluginType) && type.position().getCode().equals(positionCode)) {
                if (found != null) {
                    log.warn("插件{}在{}有多个处理器, 使用第一个", pluginType, positionCode);
                    continue;
                }
                found = entry.getValue();
            }
        }
        return found;
    }

    public RspBO handleModify(Object data, String pluginType, String positionCode) {
        AbstractPluginHandler handler = getHandler(pluginType, positionCode);
        if (handler == null) {
            return RspBO.error("插件" + pluginType + "在" + positionCode + "没有处理器");
        }
        return handler.handleModify(data);
    }
}
