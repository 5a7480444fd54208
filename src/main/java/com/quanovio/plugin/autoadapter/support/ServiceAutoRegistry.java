/*
 * Generates bean-definition XML for remote provider and consumer services from a Properties set
 * and loads it into a Spring bean registry. Each registry method gathers one ServiceProperties
 * from the plain keys, plus one per multi.<group> set when multi-config is on. It keeps only those
 * with a scan path for its side and asks the strategy chosen by dubboFlag and custom for XML
 * bytes. It then writes the bytes to <name>.xml in the classpath root and loads that file through
 * the reader by its classpath name. The two methods share only the flags and collaborators set in
 * the constructor.
 */
package com.quanovio.plugin.autoadapter.support;

import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;
import com.quanovio.remote.ServiceProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 自动注册中心
 */
public class ServiceAutoRegistry {

    private static final Logger LOGGER = Logger.getLogger(ServiceAutoRegistry.class.getName());


    /**
     * May be null; XML is then still generated and written but never loaded, and
     * providerServiceRegistry returns false.
     */
    private XmlBeanDefinitionReader reader;

    private PathMatchingResourcePatternResolver pathMatch;

    private boolean dubboFlag;

    private Properties properties;

    /**
     * 启用自定义注解
     */
    boolean custom = false;
    /**
     * 启用多配置
     */
    boolean multiConfig = false;

    /**
     * Each switch turns on only when its key holds exactly the lowercase string "true"; any other
     * value, including "TRUE", leaves it false.
     */
    public ServiceAutoRegistry(XmlBeanDefinitionReader reader,
                               PathMatchingResourcePatternResolver pathMatch, boolean dubboFlag, Properties properties) {
        this.reader = reader;
        this.pathMatch = pathMatch;
        this.dubboFlag = dubboFlag;
        this.properties = properties;
        if (!StringUtils.isEmpty(properties.getProperty("custom.annotation.enable"))
                && "true".equals(properties.getProperty("custom.annotation.enable"))) {
            this.custom = true;
        }
        if (!StringUtils.isEmpty(properties.getProperty("custom.multi.enable"))
                && "true".equals(properties.getProperty("custom.multi.enable"))) {
            this.multiConfig = true;
        }

    }

    /**
     * 自动生成provider-service的xml
     */

    public boolean providerServiceRegistry() throws Exception {
        // The plain keys yield one candidate, kept only if it carries a provider scan path.
        List<ServiceProperties> serviceProperties = new ArrayList<>();
        ServiceProperties serviceProperty = CommonMethodUtil.handleSingleConfig(properties, dubboFlag, false);

        if (!StringUtils.isEmpty(serviceProperty.getProviderScanPath()))
            serviceProperties.add(serviceProperty);

        if (multiConfig) {
            // Multi groups are added unchecked because each starts with its scan paths cleared;
            // the filter below removes groups that set none, and distinct drops entries equal
            // under ServiceProperties.equals.
            serviceProperties.addAll(CommonMethodUtil.handleMultiConfig(properties, dubboFlag, false).values());
        }

        serviceProperties = serviceProperties.stream().filter(e -> !StringUtils.isEmpty(e.getProviderScanPath()))
                .distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(serviceProperties)) {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("Get provider-services' registry config information failed!!");
            }
            return false;
        }

        // The file goes into the classpath root directory so that the classpath: name used below
        // resolves to it; requireNonNull turns a missing root into a NullPointerException.
        String classpath = Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("")).getPath();
        String providerFileName = properties.getProperty("provider.file.name");
        if (StringUtils.isEmpty(providerFileName))
            providerFileName = "proxy-remote-provider";

        File providerFile = new File(classpath + providerFileName + ".xml");
        providerFile.createNewFile();

        byte[] springBeans;
        // Opening the stream truncates any existing file, so output from an earlier run is
        // replaced even when the new array is empty.
        try (FileOutputStream foutput = new FileOutputStream(providerFile)) {

            springBeans = ServiceRegistryFactory.createRegistryStrategy(dubboFlag, custom)
                    .generateProviderBeans(serviceProperties, dubboFlag, pathMatch);

            if (springBeans.length > 0 && LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info(new String(springBeans));
            }
            foutput.write(springBeans);
        }


        // Only non-empty output is loaded and marked for deletion at JVM exit; otherwise the file
        // stays on disk and false is returned.
        if (springBeans.length > 0 && reader != null) {
            providerFile.deleteOnExit();
            reader.loadBeanDefinitions("classpath:" + providerFileName + ".xml");
            return true;
        }
        return false;
    }

    /**
     * 自动生成consumer-service的xml
     *
     */
    public void consumerServiceRegistry(boolean xmlExist) throws Exception {

        // Mirrors providerServiceRegistry using the consumer scan path, consumer.file.name and
        // generateConsumerBeans; xmlExist is passed to the strategy unchanged, and nothing is
        // returned, so callers cannot tell whether definitions were loaded.
        List<ServiceProperties> serviceProperties = new ArrayList<>();
        ServiceProperties serviceProperty = CommonMethodUtil.handleSingleConfig(properties, dubboFlag, true);

        if (!StringUtils.isEmpty(serviceProperty.getConsumerScanPath()))
            serviceProperties.add(serviceProperty);

        if (multiConfig) {
            serviceProperties.addAll(CommonMethodUtil.handleMultiConfig(properties, dubboFlag, true).values());
        }
        serviceProperties = serviceProperties.stream().filter(e -> !StringUtils.isEmpty(e.getConsumerScanPath()))
                .distinct().collect(Collectors.toList());

        if (CollectionUtils.isEmpty(serviceProperties)) {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("Get consumer-services' registry config information failed!!");
            }
            return;
        }

        String classpath = Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("")).getPath();
        String consumerFileName = properties.getProperty("consumer.file.name");
        if (StringUtils.isEmpty(consumerFileName))
            consumerFileName = "proxy-remote-consumer";

        File consumerFile = new File(classpath + consumerFileName + ".xml");

        consumerFile.createNewFile();

        byte[] springBeans;
        try (FileOutputStream foutput = new FileOutputStream(consumerFile)) {

            springBeans = ServiceRegistryFactory.createRegistryStrategy(dubboFlag, custom).generateConsumerBeans(serviceProperties,
                    dubboFlag, pathMatch, xmlExist);

            if (springBeans.length > 0 && LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info(new String(springBeans));
            }

            foutput.write(springBeans);
        }
        // 从资源中加载BeanDefinition至bean container
        if (springBeans.length > 0 && reader != null) {
            consumerFile.deleteOnExit();
            reader.loadBeanDefinitions("classpath:" + consumerFileName + ".xml");
        }
    }

}
