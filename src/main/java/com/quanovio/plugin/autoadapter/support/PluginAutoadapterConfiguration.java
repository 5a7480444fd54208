/*
 * Import registrar that Spring calls while processing configuration classes; it runs ServiceLoad
 * with an XmlBeanDefinitionReader wrapping the live registry, so the generated XML definitions are
 * added to the same context being built.
 */
package com.quanovio.plugin.autoadapter.support;

import com.quanovio.plugin.autoadapter.ServiceLoad;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

import static com.quanovio.plugin.autoadapter.constant.AdapterConstants.PLUGIN_NAME;

public class PluginAutoadapterConfiguration implements ImportBeanDefinitionRegistrar {

    private final static Logger LOGGER = LoggerFactory.getLogger(PluginAutoadapterConfiguration.class);

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata,
                                        BeanDefinitionRegistry beanDefinitionRegistry) {

        LOGGER.info(PLUGIN_NAME + "Loading Remote Service BeanDefinitions Start");

        ServiceLoad serviceLoad = new ServiceLoad();
        try {
            serviceLoad.loadBeanDefinitions(new XmlBeanDefinitionReader(beanDefinitionRegistry));
        } catch (Exception e) {
            LOGGER.error(PLUGIN_NAME + "Loading Remote Service BeanDefinitions Error: ", e);
            // registerBeanDefinitions cannot throw checked exceptions, so failures are rethrown
            // unchecked and abort context startup instead of leaving services unregistered.
            throw new RuntimeException(e);
        }

        LOGGER.info(PLUGIN_NAME + "Loading Remote Service BeanDefinitions Succeed");
    }
}
