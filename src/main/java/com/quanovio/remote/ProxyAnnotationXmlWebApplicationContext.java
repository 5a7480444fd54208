/*
 * Web application context that adds remote-service registration to XML bean loading. It first lets
 * the parent load the configured XML definitions. It then reads properties, chooses Dubbo unless
 * the strategy is HSF, and runs provider registration and then consumer registration through a
 * ServiceAutoRegistry that holds this context's reader. It repeats the helper's sequence but
 * passes a real reader where the helper passes null.
 */
package com.quanovio.remote;

import com.quanovio.plugin.autoadapter.support.ServiceAutoRegistry;
import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.web.context.support.XmlWebApplicationContext;

@Deprecated
public class ProxyAnnotationXmlWebApplicationContext extends XmlWebApplicationContext {

    private static final Logger LOGGER = Logger.getLogger(ProxyAnnotationXmlWebApplicationContext.class.getName());

    private static final PathMatchingResourcePatternResolver PMRPR = new PathMatchingResourcePatternResolver(ProxyAnnotationXmlWebApplicationContext.class.getClassLoader());

    @Override
    protected void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws IOException {
        LOGGER.info("StartXmlWebApplicationContext LoadBeanDefinitions Start");

        //调用父类方法
        super.loadBeanDefinitions(reader);

        // Properties are read only after the parent has loaded its definitions, so registration
        // always runs after the XML beans are known to the reader.
        Properties properties = new Properties();
        CommonMethodUtil.getProperties(properties);
        boolean dubboMode = !"HSF".equals(properties.getProperty("remote.strategy"));

        try {
            // Unlike the command-line helper, the live reader is passed here in place of null.
            ServiceAutoRegistry serviceAutoRegistry = new ServiceAutoRegistry(reader, PMRPR, dubboMode, properties);
            boolean xmlExist = serviceAutoRegistry.providerServiceRegistry();

            serviceAutoRegistry.consumerServiceRegistry(xmlExist);
        } catch (Exception e) {
            // Any failure, checked or unchecked, is wrapped in IOException, the only checked
            // exception this override may throw. Context loading therefore stops instead of
            // continuing without remote services.
            throw new IOException("Remote service registration failed", e);
        }

        // Reached only when both registration steps finished without throwing.
        LOGGER.info("StartXmlWebApplicationContext LoadBeanDefinitions End");
    }

}
