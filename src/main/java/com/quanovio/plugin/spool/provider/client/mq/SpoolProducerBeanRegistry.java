/*
 * Registers one ProxyProducerFactoryBean definition per configured message type before any beans
 * are created, so that SpoolMqPushProvider can find producers by bean name. Spring calls
 * setEnvironment before postProcessBeanDefinitionRegistry, which needs the environment to
 * initialise SpoolNodeConfig and read properties. Definitions are added only when the push
 * strategy is "mq". Each one is named exteriorType<type>MqProducer and is started with startup and
 * stopped with shutdown.
 */
package com.quanovio.plugin.spool.provider.client.mq;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.impl.ProxyProducerFactoryBean;
import com.quanovio.plugin.spool.config.SpoolNodeConfig;
import com.quanovio.plugin.spool.subscribe.SpoolSubscribeBeanRegistry;
import com.quanovio.plugin.spool.utils.SpoolChannelNaming;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * producer 的注册
 *
 */
@Component
@SuppressWarnings({"all"})
@ComponentScan(basePackageClasses = {SpoolSubscribeBeanRegistry.class})
public class SpoolProducerBeanRegistry implements BeanDefinitionRegistryPostProcessor, EnvironmentAware, ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(SpoolProducerBeanRegistry.class);

    private ApplicationContext applicationContext;

    private Environment environment;

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

        // Runs before the strategy check, so node config is set up in HTTP mode too. It must come
        // before the loop because the Default producer's group id comes from
        // SpoolNodeConfig.getName().
        SpoolNodeConfig.initSpoolNodeConfig(this.environment);

        //推送策略
        String strategy = this.environment.getProperty("spool.push.strategy", "mq");
        if (!"mq".equals(strategy)) {
            log.warn("非Mq推送，不注册生产者！");
            return;
        }
        //添加生产者注册类型
        String producerTypes = this.environment.getProperty("spool.producer.types", "5,101");
        List<String> typeList = new LinkedList<>();
        typeList.add("Default");
        if (StringUtils.isNotBlank(producerTypes)) {
            // The whole comma list is added as one element; the join and split below expand it.
            // With the default "5,101", "Default,5,101" registers three producers. A blank
            // property registers only Default.
            typeList.add(producerTypes);
        }
        String types = String.join(",", typeList);
        if (StringUtils.isNotBlank(types)) {
            //根据类型进行注册
            for (String type : types.split(",")) {
                //生成BeanDefinition
                BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(ProxyProducerFactoryBean.class);
                AbstractBeanDefinition definition = builder.getRawBeanDefinition();
                DefaultProxyMessageConfig defaultProxyMessageConfig = new DefaultProxyMessageConfig();
                // Type "5" gives "DYC_SPOOL_TO_MALL_5_GID". The Default producer uses the node
                // name instead, and both pass through SpoolChannelNaming.
                String gid = String.format("DYC_SPOOL_TO_MALL_%s_GID", type);
                //默认生产者
                if("Default".equals(type)){
                    gid = SpoolNodeConfig.getName();
                }
                defaultProxyMessageConfig.setId(SpoolChannelNaming.get(gid));
                definition.getPropertyValues().addPropertyValue("messageConfig", defaultProxyMessageConfig);
                // Autowiring by type lets the factory bean receive its remaining dependencies from
                // the context.
                definition.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
                definition.setInitMethodName("startup");
                definition.setDestroyMethodName("shutdown");
                //注册Bean
                registry.registerBeanDefinition(String.format("exteriorType%sMqProducer", type), definition);
            }
        } else {
            log.info("Spool types null");
        }
    }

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
