/*
 * Registers the MQ proxy's Spring beans when a configuration class carrying @EnablePluginMqProxy
 * imports this registrar. Spring passes the importing class's metadata to registerBeanDefinitions.
 * That method decides which packages to scan, then registers a RedisCacheStore, the
 * ProxyMessageRegister, the default producer and one bean per scanned consumer, in that order.
 * Consumers are found by listing the class files under each package across the whole classpath,
 * loading each class and keeping those annotated with @MqProxyConsumer. Each consumer's annotation
 * attributes are copied into its bean definition as property values, and a missing required
 * attribute stops startup with IllegalArgumentException.
 */
package com.quanovio.plugin.uuid.mq.proxy.support;

import com.quanovio.plugin.uuid.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.uuid.mq.proxy.RedisCacheStore;
import com.quanovio.plugin.uuid.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.uuid.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.uuid.mq.proxy.impl.ProxyMessageRegister;
import com.quanovio.plugin.uuid.mq.proxy.impl.ProxyProducerFactoryBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * {@link PluginMqProxyConfiguration} config
 *
 */
@Configuration
public class PluginMqProxyConfiguration implements ImportBeanDefinitionRegistrar {

    private static final Logger logger = LoggerFactory.getLogger(PluginMqProxyConfiguration.class);

    /**
     * classPath资源符
     */
    private static final String RESOURCE_PATTERN = "**/*.class";

    /**
     * mq配置文件
     */
    private Properties mergedProps;


    {
        this.mergedProps = new Properties();
    }

    /**
     * Runs once per importing class. The fixed names redisCacheStore, proxyMessageRegister and
     * producer are registered on every call, while consumer bean names are derived from their
     * classes.
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // 获取@EnablePluginMqProxy配置的路径
        AnnotationAttributes annoMeta = AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(EnablePluginMqProxy.class
                .getName()));

        // value takes precedence, and basePackages is read only when value is empty. For example,
        // value {"a"} together with basePackages {"b"} scans only a.
        String[] basePackages = annoMeta.getStringArray("value");
        if (ObjectUtils.isEmpty(basePackages)) {
            basePackages = annoMeta.getStringArray("basePackages");
        }

        if (ObjectUtils.isEmpty(basePackages)) {
            basePackages = new String[]{ClassUtils.getPackageName(importingClassMetadata.getClassName())};
        }

        // 注册redis存储类
        RootBeanDefinition redisCacheStore = new RootBeanDefinition(RedisCacheStore.class);
        // Unlike the register and producer below, this definition gets no property values and no
        // init or destroy method names.
        registry.registerBeanDefinition("redisCacheStore", redisCacheStore);

        // 注册register类
        registerRegister(registry);

        // 注册producer
        registerProducer(registry);

        // 注册消息消费对象
        registerConsumer(registry, basePackages);
    }

    /**
     * 注册register
     *
     * @param registry
     */
    private void registerRegister(BeanDefinitionRegistry registry) {
        RootBeanDefinition proxyMessageRegister = new RootBeanDefinition(ProxyMessageRegister.class);

        MutablePropertyValues props = new MutablePropertyValues();
        // Both values come from MessageConfigUtils for the keys mq.strategy and mq.enable. Spring
        // binds them to the register's strategy and enable properties when it creates the bean.
        props.add("strategy", MessageConfigUtils.getElKeyByKey("mq.strategy"));
        props.add("enable", MessageConfigUtils.getElKeyByKey("mq.enable"));
        proxyMessageRegister.setPropertyValues(props);

        // Spring calls startup after these properties are bound and calls shutdown when the
        // context is destroyed.
        proxyMessageRegister.setInitMethodName("startup");
        proxyMessageRegister.setDestroyMethodName("shutdown");

        registry.registerBeanDefinition("proxyMessageRegister", proxyMessageRegister);

        LogUtils.debug(logger, "Loaded bean definitions from class [" + ProxyMessageRegister.class.getName() + ']');
    }

    /**
     * 注册扫描到的消息消费者
     *
     * @param registry
     * @param basePackages
     */
    private void registerConsumer(BeanDefinitionRegistry registry, String[] basePackages) {

        LogUtils.debug(logger, "Started scan mq proxy consumer", null);

        List<Class<?>> consumerList = new ArrayList<Class<?>>(16);
        // Packages are scanned in their declared order. An IOException on one package is logged as
        // a warning and that package adds nothing, but the remaining packages are still scanned.
        for (String basePackage : basePackages) {
            try {
                LogUtils.debug(logger, "Scan mq proxy consumer on this package [" + basePackage + "]");
                consumerList.addAll(findConsumerClass(basePackage));
            } catch (IOException e) {
                LogUtils.warn(logger, "Scan this package error", basePackage);
            }
        }

        // Finding no consumers registers no consumer beans, but the three beans above stay
        // registered.
        if (CollectionUtils.isEmpty(consumerList)) {
            LogUtils.debug(logger, "Ended scan mq proxy consumer no consumer");
            return;
        }

        LogUtils.debug(logger, "Ended scan mq proxy consumer on consumer count [" + consumerList.size() + "]");
        Set<String> consumerBeanNames = new HashSet<>(16);
        // The LinkedHashSet drops a class found twice, for example when both com.acme and
        // com.acme.mq are scanned. It keeps scan order, which decides which of two same-named
        // consumers gets the short bean name.
        for (Class<?> consumerClass : new LinkedHashSet<>(consumerList)) {
            RootBeanDefinition consumerDefinition = new RootBeanDefinition(consumerClass);

            MutablePropertyValues props = new MutablePropertyValues();
            // Each lookup reads the annotation again. An empty id, subject or queueName, or a
            // zero-length tags array, throws IllegalArgumentException and aborts context startup.
            // The checks run in this order, so the first missing attribute is the one reported.
            props.add("id", getConsumerConfig(consumerClass, "id"));
            props.add("subject", getConsumerConfig(consumerClass, "subject"));
            // tags defaults to {""}, which has length 1 and passes the check, so only an explicit
            // tags = {} fails. The value is handed over as a List for the consumer's tags
            // property.
            props.add("tags", getConsumerConfig(consumerClass, "tags"));
            props.add("queueName", getConsumerConfig(consumerClass, "queueName"));
            consumerDefinition.setPropertyValues(props);

            // The bean name comes from the simple class name. A class reached through two
            // overlapping base packages is registered once, and a later consumer whose simple
            // name is already taken is registered under its fully qualified class name.
            String beanName = getBeanNameByClass(consumerClass);
            // Set.add returns false when this scan has already used the short name. For example,
            // a.OrderConsumer followed by b.OrderConsumer gives orderConsumer and then
            // b.OrderConsumer.
            if (!consumerBeanNames.add(beanName)) {
                beanName = consumerClass.getName();
                consumerBeanNames.add(beanName);
            }
            registry.registerBeanDefinition(beanName, consumerDefinition);

            LogUtils.debug(logger, "Loaded bean definitions from class [" + consumerClass.getName() + ']');
        }
    }

    /**
     * 取出@MqProxyConsumer配置的属性
     *
     * @param consumerClass
     * @param key
     * @return
     */
    private Object getConsumerConfig(Class<?> consumerClass, String key) {
        // Only the first MqProxyConsumer found supplies values, and only the four keys below are
        // recognised.
        for (Annotation annotation : consumerClass.getAnnotations()) {
            if (annotation instanceof MqProxyConsumer) {
                MqProxyConsumer consumer = (MqProxyConsumer) annotation;

                if ("id".equals(key)) {
                    String value = consumer.id();
                    // StringUtils.isEmpty treats only null and "" as empty, so a blank value such
                    // as " " passes this check and the same checks below.
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类[" + consumerClass.getName() + "]的@MqProxyConsumer注解的id未配置");
                    }

                    return value;
                } else if ("tags".equals(key)) {
                    String[] value = consumer.tags();
                    if (value.length == 0) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类[" + consumerClass.getName() + "]的@MqProxyConsumer注解的tags未配置");
                    }
                    return Arrays.asList(value);
                } else if ("queueName".equals(key)) {
                    String value = consumer.queueName();
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类[" + consumerClass.getName() + "]的@MqProxyConsumer注解的queueName未配置");
                    }
                    return value;
                } else if ("subject".equals(key)) {
                    String value = consumer.subject();
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类[" + consumerClass.getName() + "]的@MqProxyConsumer注解的subject未配置");
                    }
                    return value;
                }
            }
        }

        // Reached for a class without the annotation or for an unrecognised key. registerConsumer
        // passes only annotated classes and the four handled keys.
        return null;
    }

    /**
     * 根据包路径获取对应的class,一个包路径下面可能有多个class
     *
     * @param basePackage
     * @return
     * @throws IOException
     */
    private List<Class<?>> findConsumerClass(String basePackage) throws IOException {
        List<Class<?>> consumerList = new ArrayList<Class<?>>(16);

        // 解析包所在路径
        String packageSearchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX +
                replaceDotByDelimiter(basePackage) + "/" + RESOURCE_PATTERN;

        // 创建资源加载器
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        // The metadata reader parses class file bytes without loading the class; it only supplies
        // the name used to load the class below.
        MetadataReaderFactory metadataReaderFactory = new SimpleMetadataReaderFactory(resourceLoader);

        ResourcePatternResolver resourcePatternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        // A package with no class files gives an empty array and therefore an empty result list.
        Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
        for (Resource resource : resources) {
            MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(resource);
            String className = metadataReader.getClassMetadata().getClassName();

            // The class is loaded with this configuration's class loader. A class that cannot be
            // found comes back null and is skipped instead of stopping the scan.
            Class<?> targetClass = getClassTypeByClassName(className);
            if (targetClass == null) {
                continue;
            }

            if (!isMqProxyConsumer(targetClass)) {
                continue;
            }

            consumerList.add(targetClass);
        }

        return consumerList;
    }

    /**
     * 注册producer
     *
     * @param registry
     */
    private void registerProducer(BeanDefinitionRegistry registry) {
        RootBeanDefinition producer = new RootBeanDefinition(ProxyProducerFactoryBean.class);

        // A single config instance with the fixed id DEFAULT_PRODUCER_ID is created here and
        // stored in the bean definition as the producer's messageConfig. Its other fields keep
        // DefaultProxyMessageConfig's defaults.
        DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
        config.setId("DEFAULT_PRODUCER_ID");

        MutablePropertyValues props = new MutablePropertyValues();
        props.add("messageConfig", config);
        producer.setPropertyValues(props);

        // Same lifecycle as the register: Spring calls startup after messageConfig is bound and
        // shutdown when the context closes.
        producer.setInitMethodName("startup");
        producer.setDestroyMethodName("shutdown");

        registry.registerBeanDefinition("producer", producer);

        LogUtils.debug(logger, "Loaded bean definitions from class [" + ProxyProducerFactoryBean.class.getName() + ']');
    }

    /**
     * 将包名中的点替换为路径分隔符
     *
     * @param path
     * @return
     */
    private String replaceDotByDelimiter(String path) {
        return StringUtils.replace(path, ".", "/");
    }

    /**
     * 返回类的字节码对象
     *
     * @param className
     * @return
     */
    private Class<?> getClassTypeByClassName(String className) {
        Class<?> clazz = null;

        try {
            // ClassNotFoundException is caught and logged at debug level, so the caller receives
            // null.
            clazz = ClassUtils.forName(className, this.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.debug(logger, "未找到指定消费者", className);
        }

        return clazz;
    }

    /**
     * 根据类名生成bean名称（首字母小写）
     *
     * @param consumerClass
     * @return
     */
    private String getBeanNameByClass(Class<?> consumerClass) {
        String name = consumerClass.getSimpleName();

        // Only the first character is changed: OrderConsumer gives orderConsumer, URLConsumer
        // gives uRLConsumer, and orderConsumer stays as it is.
        return Character.isLowerCase(name.charAt(0)) ? name : (Character.toLowerCase(name.charAt(0)) + name.substring(1));
    }

    /**
     * 判断当前类是否标注了@MqProxyConsumer
     *
     * @param targetClass
     * @return
     */
    private boolean isMqProxyConsumer(Class<?> targetClass) {
        // Only annotations present on the class count. MqProxyConsumer is not @Inherited, so a
        // subclass of an annotated consumer is not picked up unless it is annotated itself.
        for (Annotation annotation : targetClass.getAnnotations()) {
            if (annotation instanceof MqProxyConsumer) {
                LogUtils.debug(logger, "Scan mq proxy consumer find consumer [" + targetClass.getName() + "]");

                return true;
            }
        }

        return false;
    }
}
