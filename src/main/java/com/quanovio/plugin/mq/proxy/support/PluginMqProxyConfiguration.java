/*
 * Registers Spring bean definitions for the MQ proxy when this registrar is imported: a Redis
 * cache store, a message register, a default producer factory bean, and one bean per class
 * annotated with @MqProxyConsumer. Registration runs in that order, with consumers last, because
 * they need the scanned base packages. Consumer discovery reads class-file metadata from the
 * classpath under each base package, loads each class, and keeps those that carry
 * @MqProxyConsumer. The annotation's id, subject, tags and queueName then become property values
 * on the consumer's bean definition.
 */
package com.quanovio.plugin.mq.proxy.support;

import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.RedisCacheStore;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.mq.proxy.impl.ProxyMessageRegister;
import com.quanovio.plugin.mq.proxy.impl.ProxyProducerFactoryBean;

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

/***********************************************************************************************************************
 *
 * PLUGIN MQ PROXY
 * ===============================================================================================
 * Description:
 *              配置类
 *
 ***********************************************************************************************************************
 */
@Configuration
@EnablePluginMqProxy("com.quanovio.plugin")
public class PluginMqProxyConfiguration implements ImportBeanDefinitionRegistrar {
    /***************************************    静态常量     ***************************************/
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(PluginMqProxyConfiguration.class);
    /**
     * 默认资源扫描模式
     */
    private static final String RESOURCE_PATTERN = "**/*.class";

    /***************************************     字段        ***************************************/
    /**
     * 用于存储合并后的属性
     */
    private Properties mergedProps = new Properties();

    /***************************************   继承/实现      ***************************************/
    // ImportBeanDefinitionRegistrar

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // Reads the EnablePluginMqProxy attributes declared on the importing class, which here is
        // this class with the value com.quanovio.plugin.
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(EnablePluginMqProxy.class.getName()));
        // Package choice falls through three sources: value first, then basePackages, then the
        // importing class's own package. With @EnablePluginMqProxy("com.quanovio.plugin") the
        // result is the single package com.quanovio.plugin.
        String[] basePackages = attributes.getStringArray("value");
        if (ObjectUtils.isEmpty(basePackages)) {
            basePackages = attributes.getStringArray("basePackages");
        }
        if (ObjectUtils.isEmpty(basePackages)) {
            basePackages = new String[]{ClassUtils.getPackageName(importingClassMetadata.getClassName())};
        }
        /*
            注册缓存服务
         */
        RootBeanDefinition redisCacheStore = new RootBeanDefinition(RedisCacheStore.class);
        // Fixed bean name with no properties set, so the container builds the store from its class
        // alone.
        registry.registerBeanDefinition("redisCacheStore", redisCacheStore);
        /*
            注册消息注册器
         */
        registerRegister(registry);
        /*
            生产者开启
         */
        registerProducer(registry);
        /*
            扫描cosumer开始
         */
        registerConsumer(registry, basePackages);
    }

    /***************************************      私有        ***************************************/
    /**
     * 注册消息注册器
     * @param registry          注册器
     */
    private void registerRegister(BeanDefinitionRegistry registry) {
        // The register's strategy and enable properties come from MessageConfigUtils for the keys
        // mq.strategy and mq.enable. The container applies them before calling the init method.
        RootBeanDefinition proxyMessageRegister = new RootBeanDefinition(ProxyMessageRegister.class);
        MutablePropertyValues propertyValues = new MutablePropertyValues();
        propertyValues.add("strategy", MessageConfigUtils.getElKeyByKey("mq.strategy"));
        propertyValues.add("enable", MessageConfigUtils.getElKeyByKey("mq.enable"));
        // register this bean's methods's lifecycle
        proxyMessageRegister.setPropertyValues(propertyValues);
        // The container calls startup after the properties are populated, and calls shutdown when
        // it destroys the singleton on context close.
        proxyMessageRegister.setInitMethodName("startup");
        proxyMessageRegister.setDestroyMethodName("shutdown");
        // Registered under the fixed name proxyMessageRegister, so any other definition with this
        // name would collide.
        registry.registerBeanDefinition("proxyMessageRegister", proxyMessageRegister);
        LogUtils.debug(logger, "Loaded bean definitions from class [" + ProxyMessageRegister.class.getName() + ']');
    }

    /**
     * 注册消费者
     *
     * @param registry                     注册器
     * @param basePackages                 扫描消费者的所有包
     */
    private void registerConsumer(BeanDefinitionRegistry registry, String[] basePackages) {
        LogUtils.debug(logger, "Started scan mq proxy consumer", null);
        // Collects consumers from every base package before any registration happens, so
        // duplicates can be removed in one pass.
        List<Class<?>> consumerList = new ArrayList<>(16);
        for (String basePackage : basePackages) {
            try {
                LogUtils.debug(logger, "Scan mq proxy consumer on this package [" + basePackage + "]");
                consumerList.addAll(findConsumerClass(basePackage));
            } catch (IOException e) {
                LogUtils.warn(logger, "Scan this package error", basePackage);
            }
        }
        // With no consumers found, nothing is registered and the method returns early.
        if (CollectionUtils.isEmpty(consumerList)) {
            LogUtils.debug(logger, "Ended scan mq proxy consumer no consumer");
            return;
        }
        LogUtils.debug(logger, "Ended scan mq proxy consumer on consumer count [" + consumerList.size() + "]");
        Set<String> consumerBeanNames = new HashSet<>(16);
        // The LinkedHashSet drops classes found twice through overlapping packages and keeps
        // first-found order. First-found order decides which class gets the short bean name.
        for (Class<?> consumerClass : new LinkedHashSet<>(consumerList)) {
            RootBeanDefinition consumerDefinition = new RootBeanDefinition(consumerClass);
            MutablePropertyValues propertyValues = new MutablePropertyValues();
            // Each getConsumerConfig call throws IllegalArgumentException when id, subject or tags
            // is empty. That exception propagates out of registerBeanDefinitions and stops context
            // startup.
            propertyValues.add("id", getConsumerConfig(consumerClass, "id"));
            propertyValues.add("subject", getConsumerConfig(consumerClass, "subject"));
            propertyValues.add("tags", getConsumerConfig(consumerClass, "tags"));
            propertyValues.add("queueName", getConsumerConfig(consumerClass, "queueName"));
            consumerDefinition.setPropertyValues(propertyValues);
            // The bean name comes from the simple class name. A class reached through two
            // overlapping base packages is registered once, and a later consumer whose simple
            // name is already taken is registered under its fully qualified class name.
            String beanName = getBeanNameByClass(consumerClass);
            // Example: com.a.OrderConsumer is registered first as orderConsumer. A later
            // com.b.OrderConsumer then fails the add and is registered as com.b.OrderConsumer.
            if (!consumerBeanNames.add(beanName)) {
                beanName = consumerClass.getName();
                consumerBeanNames.add(beanName);
            }
            registry.registerBeanDefinition(beanName, consumerDefinition);
            LogUtils.debug(logger, "Loaded bean definitions from class [" + consumerClass.getName() + ']');
        }
    }

    /**
     * 获取mq entry config
     * @param consumerClass             consumer class
     * @param key                       key
     * @return                          value
     */
    private Object getConsumerConfig(Class<?> consumerClass, String key) {
        // Returns null when the class has no @MqProxyConsumer or the key is not id, tags, subject or
        // queueName. Only annotations reported by getAnnotations are checked.
        for (Annotation annotation: consumerClass.getAnnotations()) {
            // Only the first @MqProxyConsumer found decides the result. The instanceof test
            // matches the annotation type itself, so an annotation that merely carries
            // @MqProxyConsumer as a meta-annotation is not matched.
            if (annotation instanceof MqProxyConsumer) {
                MqProxyConsumer consumer = (MqProxyConsumer) annotation;
                if ("id".equals(key)) {
                    String value = consumer.id();
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类["+consumerClass.getName()+"]的@MqProxyConsumer注解的id未配置");
                    }
                    return value;
                }
                if ("tags".equals(key)) {
                    String[] value = consumer.tags();
                    // Only an empty array is rejected. A tags value of {""} has length 1 and
                    // passes.
                    if (value.length == 0) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类["+consumerClass.getName()+"]的@MqProxyConsumer注解的tags未配置");
                    }
                    // Tags are returned as a List rather than an array, so the bean's tags
                    // property receives a list.
                    return Arrays.asList(value);
                }
                if ("subject".equals(key)) {
                    String value = consumer.subject();
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException("[Plugin-Mq-Proxy] 消费者类["+consumerClass.getName()+"]的@MqProxyConsumer注解的subject未配置");
                    }
                    return value;
                }
                if ("queueName".equals(key)) {
                    // queueName is returned without any emptiness check, unlike id, subject and
                    // tags.
                    return consumer.queueName();
                }
            }
        }
        return null;
    }

    /**
     * 根据包名扫描消费者
     *
     * @param basePackage       包名
     * @return 消费者类列表
     */
    private List<Class<?>> findConsumerClass(String basePackage) throws IOException {
        List<Class<?>> consumerList = new ArrayList<>(16);
        String packageSearchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX +
                replaceDotByDelimiter(basePackage) + '/' + RESOURCE_PATTERN;
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        MetadataReaderFactory metadataReaderFactory = new SimpleMetadataReaderFactory(resourceLoader);
        ResourcePatternResolver resourcePatternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
        for (Resource resource : resources) {
            // The metadata reader parses the class file itself, giving the class name without
            // using reflection on the resource.
            MetadataReader metadataReader = metadataReaderFactory.getMetadataReader(resource);
            Class<?> targetClass = getClassTypeByClassName(metadataReader.getClassMetadata().getClassName());
            // Classes that cannot be loaded come back as null and are skipped. Loaded classes are
            // kept only if they carry the consumer annotation.
            if (targetClass != null && isMqProxyConsumer(targetClass)) {
                consumerList.add(targetClass);
            }
        }
        return consumerList;
    }

    /**
     * 注册生产者
     *
     * @param registry          注册器
     */
    private void registerProducer(BeanDefinitionRegistry registry) {
        // The producer is a factory bean registered as producer. Its messageConfig carries only
        // the id DEFAULT_PRODUCER_ID; every other field is left at its DefaultProxyMessageConfig
        // default.
        RootBeanDefinition producer = new RootBeanDefinition(ProxyProducerFactoryBean.class);
        DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
        config.setId("DEFAULT_PRODUCER_ID");
        MutablePropertyValues propertyValues = new MutablePropertyValues();
        propertyValues.add("messageConfig", config);
        producer.setPropertyValues(propertyValues);
        // These lifecycle methods are set on the factory bean's definition, so startup and
        // shutdown are invoked on the ProxyProducerFactoryBean instance itself.
        producer.setInitMethodName("startup");
        producer.setDestroyMethodName("shutdown");
        registry.registerBeanDefinition("producer", producer);
        LogUtils.debug(logger, "Loaded bean definitions from class [" + ProxyProducerFactoryBean.class.getName() + ']');
    }

    /**
     * 转换分隔符
     */
    private String replaceDotByDelimiter(String path) {
        // Turns a package name into a resource path, for example com.quanovio.plugin into
        // com/quanovio/plugin.
        return StringUtils.replace(path, ".", "/");
    }

    /**
     * Loads the class with this configuration's class loader. Only ClassNotFoundException is
     * caught and turned into null; other loading errors propagate to the scan.
     */
    private Class<?> getClassTypeByClassName(String className) {
        Class<?> clazz = null;
        try {
            clazz = ClassUtils.forName(className, this.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.debug(logger, "未找到指定消费者", className);
        }
        return clazz;
    }

    /**
     * Lowercases only the first character, for example OrderConsumer becomes orderConsumer and
     * URLConsumer becomes uRLConsumer. A name that already starts lowercase is returned as is.
     */
    private String getBeanNameByClass(Class<?> consumerClass) {
        String name = consumerClass.getSimpleName();
        if (Character.isLowerCase(name.charAt(0))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Used as the scan filter. It checks each annotation reported by getAnnotations, so the result
     * follows the same annotation rules as getConsumerConfig.
     */
    private boolean isMqProxyConsumer(Class<?> targetClass) {
        for (Annotation annotation: targetClass.getAnnotations()) {
            if (annotation instanceof MqProxyConsumer) {
                LogUtils.debug(logger, "Scan mq proxy consumer find consumer [" + targetClass.getName() + "]");
                return true;
            }
        }
        return false;
    }
}
