/*
 * Reads spool subscription types from the environment at startup and registers one factory-bean
 * definition per type, each carrying its type string and the application context. Spring calls the
 * environment and context setters before postProcessBeanDefinitionRegistry, which is also where
 * node configuration is initialised from the same environment.
 */
package com.quanovio.plugin.spool.subscribe;

import com.quanovio.plugin.spool.config.SpoolNodeConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SpoolSubscribeBeanRegistry implements BeanDefinitionRegistryPostProcessor, EnvironmentAware, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(SpoolSubscribeBeanRegistry.class);

    private ApplicationContext applicationContext;
    private Environment environment;

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // Runs before any definitions are added, so the node configuration is ready before
        // ordinary beans are created.
        SpoolNodeConfig.initSpoolNodeConfig(environment);

        String types = environment.getProperty("spool.subscribe.types");
        if (StringUtils.isNotBlank(types)) {
            // Commas separate types with no trimming: "a,b" gives types a and b, while "a, b"
            // keeps the leading space in the second.
            String typeArr[] = types.split(",");
            for (String type : typeArr) {
                BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(SpoolSubscribeFactoryBean.class);
                AbstractBeanDefinition definition = builder.getRawBeanDefinition();

                definition.getPropertyValues().addPropertyValue("type", type);
                definition.getPropertyValues().addPropertyValue("applicationContext", applicationContext);
                // Properties not set explicitly above are injected by type from the container.
                definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE);

                // Type a becomes bean name exteriorTypeaMqConsumer; a repeated type produces the
                // same name twice.
                registry.registerBeanDefinition(String.format("exteriorType%sMqConsumer", type), definition);
            }

        } else {
            // A blank or missing property registers nothing.
            log.info("Spool types null");
        }
    }

    /**
     * No further bean factory changes are needed; all the work happens in the registry phase.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
