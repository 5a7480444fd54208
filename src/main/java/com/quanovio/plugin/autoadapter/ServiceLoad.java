/*
 * Builds remote-service bean definitions: it loads settings into a Properties object, picks the
 * Dubbo or HSF_FLAG strategy from them, and has a ServiceAutoRegistry register provider and then
 * consumer definitions through the given reader.
 */
package com.quanovio.plugin.autoadapter;

import com.quanovio.plugin.autoadapter.support.ServiceAutoRegistry;
import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;

import java.util.Properties;
import java.util.logging.Logger;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import static com.quanovio.plugin.autoadapter.constant.AdapterConstants.HSF_FLAG;
import static com.quanovio.plugin.autoadapter.constant.AdapterConstants.REMOTE_STRATEGY;

public class ServiceLoad {

    private final static Logger LOGGER = Logger.getLogger(ServiceLoad.class.getName());
    private final static PathMatchingResourcePatternResolver PMRPR = new PathMatchingResourcePatternResolver(ServiceLoad.class.getClassLoader());

    public ServiceLoad() {

    }

    public void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws Exception {

        LOGGER.info("StartXmlWebApplicationContext LoadBeanDefinitions Start");

        Properties properties = new Properties();
        CommonMethodUtil.getProperties(properties);
        // Only an exact "HSF" value disables Dubbo mode; a missing key (null) or "hsf" in lower
        // case still gives true.
        boolean dubboMode = !HSF_FLAG.equals(properties.getProperty(REMOTE_STRATEGY));

        // 1. 获取属性，并生成内容 && 2. 注册serviceBeanDefinition
        ServiceAutoRegistry serviceAutoRegistry = new ServiceAutoRegistry(reader, PMRPR, dubboMode, properties);
        // Providers go first because their result tells the consumer step whether XML already
        // exists.
        boolean xmlExist = serviceAutoRegistry.providerServiceRegistry();
        serviceAutoRegistry.consumerServiceRegistry(xmlExist);

        LOGGER.info("StartXmlWebApplicationContext LoadBeanDefinitions End");
    }

}
