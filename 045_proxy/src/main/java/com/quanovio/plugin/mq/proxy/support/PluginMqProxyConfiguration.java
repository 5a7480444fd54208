/*
 * Registers Spring bean definitions when a configuration class carries EnablePluginMqProxy: a
 * RedisCacheStore, a ProxyMessageRegister, a ProxyProducerFactoryBean named "producer", and one
 * bean for each MqProxyConsumer-annotated class found in the chosen packages.
 * registerBeanDefinitions works out the packages to scan and then calls the private helpers in a
 * fixed order. Consumer discovery reads class files from the classpath, loads each class, keeps
 * those that carry the annotation, and copies the annotation's id, subject and tags into bean
 * properties. A missing id or subject, or an empty tags array, on a found consumer stops
 * registration with an IllegalArgumentException.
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
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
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
 * 插件式消息中心proxy方案配置注册类
 *
 */
public class PluginMqProxyConfiguration implements ImportBeanDefinitionRegistrar {

    private static final Logger logger = LoggerFactory.getLogger(PluginMqProxyConfiguration.class);

    /**
     * Ant-style pattern appended to a package path, matching class files in that package and in
     * every subpackage below it.
     */
    private static final String RESOURCE_PATTERN = "**/*.class";

    /**
     * Spring calls this during configuration processing with the metadata of the class that
     * imported this registrar through EnablePluginMqProxy, so the annotation's attributes are read
     * from that class.
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
                                        BeanDefinitionRegistry registry) {
        // 获取{@link EnablePluginMqProxy}里的属性
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(importingClassMetadata
                .getAnnotationAttributes(EnablePluginMqProxy.class.getName()));
        String[] basePackages = attributes.getStringArray("value");
        // value is an alias and takes precedence; basePackages is consulted only when value is
        // empty.
        basePackages = ObjectUtils.isEmpty(basePackages) ? attributes.getStringArray("basePackages")
                : basePackages;

        // With neither attribute set, the importing class's own package is scanned, e.g. an
        // annotated com.acme.App with no attributes gives {"com.acme"}.
        basePackages = ObjectUtils.isEmpty(basePackages) ? new String[]{
                ClassUtils.getPackageName(importingClassMetadata.getClassName())} : basePackages;

        RootBeanDefinition redisCacheStore = new RootBeanDefinition(RedisCacheStore.class);
        registry.registerBeanDefinition("redisCacheStore", redisCacheStore);

        registerRegister(registry);
        registerProducer(registry);
        registerConsumer(registry, basePackages);
    }

    /**
     * 注册
     *
     * @param registry 注册机
     */
    private void registerRegister(BeanDefinitionRegistry registry) {
        RootBeanDefinition proxyMessageRegister = new RootBeanDefinition(ProxyMessageRegister.class);
        MutablePropertyValues propertyValues = new MutablePropertyValues();
        // The property values are whatever MessageConfigUtils returns for these keys, resolved by
        // the container when the bean is created, not when it is registered here.
        propertyValues.add("strategy", MessageConfigUtils.getElKeyByKey("mq.strategy"));
        propertyValues.add("enable", MessageConfigUtils.getElKeyByKey("mq.enable"));
        proxyMessageRegister.setPropertyValues(propertyValues);
        // The container calls startup after properties are set and shutdown when the context
        // closes, so ProxyMessageRegister must expose both as methods with no arguments.
        proxyMessageRegister.setInitMethodName("startup");
        proxyMessageRegister.setDestroyMethodName("shutdown");
        registry.registerBeanDefinition("proxyMessageRegister", proxyMessageRegister);
        LogUtils.debug(logger, "Loaded bean definitions from class [" + ProxyMessageRegister.class
                .getName() + ']');
    }

    /**
     * 注册消费者
     *
     * @param registry     注册机
     * @param basePackages 包路径
     */
    private void registerConsumer(BeanDefinitionRegistry registry, String[] basePackages) {
        LogUtils.debug(logger, "Started scan mq proxy consumer", null);
        List<Class<?>> consumerList = new ArrayList<>(16);
        // A package whose scan throws IOException is logged at warn level and skipped, and the
        // remaining packages are still scanned.
        for (String basePackage : basePackages) {
            try {
                LogUtils
                        .debug(logger, "Scan mq proxy consumer on this package [" + basePackage + "]");
                consumerList.addAll(findConsumerClass(basePackage));
            } catch (IOException e) {
                LogUtils.warn(logger, "Scan this package error", basePackage);
            }
        }
        // With no consumers found, nothing is registered for consumers and the other three beans
        // remain.
        if (CollectionUtils.isEmpty(consumerList)) {
            LogUtils.debug(logger, "Ended scan mq proxy consumer no consumer");
            return;
        }

        LogUtils.debug(logger,
                "Ended scan mq proxy consumer on consumer count [" + consumerList.size() + "]");
        Set<String> consumerBeanNames = new HashSet<>(16);
        // The LinkedHashSet drops repeated classes while keeping the order in which the scan found
        // them, so bean names are handed out in a stable order.
        for (Class<?> consumerClass : new LinkedHashSet<>(consumerList)) {
            RootBeanDefinition consumerDefinition = new RootBeanDefinition(consumerClass);
            MutablePropertyValues propertyValues = new MutablePropertyValues();
            // These three lookups can throw IllegalArgumentException, which aborts the whole
            // registration rather than skipping the faulty consumer.
            propertyValues.add("id", getConsumerConfig(consumerClass, "id"));
            propertyValues.add("subject", getConsumerConfig(consumerClass, "subject"));
            propertyValues.add("tags", getConsumerConfig(consumerClass, "tags"));
            consumerDefinition.setPropertyValues(propertyValues);
            // The bean name comes from the simple class name. A class reached through two
            // overlapping base packages is registered once, and a later consumer whose simple
            // name is already taken is registered under its fully qualified class name.
            String beanName = getBeanNameByClass(consumerClass);
            if (!consumerBeanNames.add(beanName)) {
                beanName = consumerClass.getName();
                consumerBeanNames.add(beanName);
            }
            registry.registerBeanDefinition(beanName, consumerDefinition);
            LogUtils.debug(logger, "Loaded bean definitions from class [" + consumerClass.getName() +
                    ']');
        }
    }

    /**
     * 注解解析
     *
     * @param consumerClass 消费者类型
     * @param key           值类型
     * @return 返回值
     */
    private Object getConsumerConfig(Class<?> consumerClass, String key) {
        // Scans the annotations returned by getAnnotations, which include inherited ones, and uses
        // the first MqProxyConsumer found.
        for (Annotation annotation : consumerClass.getAnnotations()) {
            if (annotation instanceof MqProxyConsumer) {

                MqProxyConsumer consumer = (MqProxyConsumer) annotation;
                if ("id".equals(key)) {
                    String value = consumer.id();
                    // StringUtils.isEmpty treats both null and "" as missing, so the annotation's
                    // "" default counts as not set.
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException(
                                "[Plugin-Mq-Proxy] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[" + consumerClass.getName() +
                                        "]\ufffd\ufffd\ufffd@MqProxyConsumer\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdid\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    }
                    return value;
                }
                if ("subject".equals(key)) {
                    String value = consumer.subject();
                    if (StringUtils.isEmpty(value)) {
                        throw new IllegalArgumentException(
                                "[Plugin-Mq-Proxy] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[" + consumerClass.getName() +
                                        "]\ufffd\ufffd\ufffd@MqProxyConsumer\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdsubject\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    }
                    return value;
                }
                if ("tags".equals(key)) {
                    String[] value = consumer.tags();
                    // Only an array with no elements is rejected. The annotation's default has one
                    // element, so a consumer that leaves tags unset passes this check.
                    if (value.length == 0) {
                        throw new IllegalArgumentException(
                                "[Plugin-Mq-Proxy] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[" + consumerClass.getName() +
                                        "]\ufffd\ufffd\ufffd@MqProxyConsumer\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdtags\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    }
                    // Tags are passed to the bean as a List rather than the raw array.
                    return Arrays.asList(value);
                }
            }
        }
        // Reached only for a class without MqProxyConsumer or an unknown key; registerConsumer
        // calls this only with classes that passed isMqProxyConsumer and with the three known
        // keys.
        return null;
    }

    /**
     * 通过路径寻找消费者
     *
     * @param basePackage 包路径名
     * @return 消费者列表
     * @throws IOException 异常
     */
    private List<Class<?>> findConsumerClass(String basePackage) throws IOException {
        List<Class<?>> consumerList = new ArrayList<>(16);
        String packageSearchPath = "classpath*:" + replaceDotByDelimiter(basePackage) + "/" + RESOURCE_PATTERN;
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        MetadataReaderFactory readerFactory = new SimpleMetadataReaderFactory(resourceLoader);
        // The resolver returns one Resource for each matching class file; the metadata reader then
        // takes the class name from the bytecode, so the name does not depend on the file path.
        Resource[] resources = ResourcePatternUtils.getResourcePatternResolver(resourceLoader)
                .getResources(packageSearchPath);

        for (Resource resource : resources) {
            MetadataReader reader = readerFactory.getMetadataReader(resource);
            // Classes that this class's loader cannot load come back as null and are left out
            // instead of failing the scan.
            Class<?> targetClass = getClassTypeByClassName(reader.getClassMetadata().getClassName());
            if (targetClass != null && isMqProxyConsumer(targetClass)) {
                consumerList.add(targetClass);
            }
        }
        return consumerList;
    }

    /**
     * 注册生产者
     *
     * @param registry 注册机
     */
    private void registerProducer(BeanDefinitionRegistry registry) {
        // The factory bean, not the config object, is registered, so the object exposed under
        // "producer" is whatever ProxyProducerFactoryBean produces.
        RootBeanDefinition producer = new RootBeanDefinition(ProxyProducerFactoryBean.class);
        // One config instance is created here and stored in the bean definition, so every creation
        // of this bean receives the same object with the fixed id.
        DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
        config.setId("DEFAULT_PRODUCER_ID");
        MutablePropertyValues propertyValues = new MutablePropertyValues();
        propertyValues.add("messageConfig", config);
        producer.setPropertyValues(propertyValues);
        // Same lifecycle contract as the register bean: both methods must exist on
        // ProxyProducerFactoryBean.
        producer.setInitMethodName("startup");
        producer.setDestroyMethodName("shutdown");
        registry.registerBeanDefinition("producer", producer);
        LogUtils.debug(logger,
                "Loaded bean definitions from class [" + ProxyProducerFactoryBean.class.getName() + ']');
    }

    /**
     * 将包路径转为类路径
     *
     * @param path 包路径
     * @return 目标路径
     */
    private String replaceDotByDelimiter(String path) {
        // Every dot becomes a slash, e.g. "com.acme.mq" gives "com/acme/mq"; no leading or
        // trailing slash is added.
        return StringUtils.replace(path, ".", "/");
    }

    /**
     * 通过类名获取类类型
     *
     * @param className 类名
     * @return 类类型
     */
    private Class<?> getClassTypeByClassName(String className) {
        Class<?> clazz = null;
        try {
            // Loads with this registrar's own class loader, so consumer classes must be visible to
            // it.
            clazz = ClassUtils.forName(className, this.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.debug(logger,
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
                    className);
        }
        return clazz;
    }

    /**
     * 通过类型获取名字
     *
     * @param consumerClass 消费者类
     * @return 消费者名
     */
    private String getBeanNameByClass(Class<?> consumerClass) {
        String name = consumerClass.getSimpleName();
        // A name already starting lowercase is returned as it is; otherwise only the first
        // character is lowered.
        if (Character.isLowerCase(name.charAt(0))) {
            return name;
        } else {
            // E.g. OrderConsumer gives orderConsumer, and URLConsumer gives uRLConsumer, since
            // only one character changes.
            return (new StringBuilder()).append(Character.toLowerCase(name.charAt(0)))
                    .append(name.substring(1)).toString();
        }
    }

    /**
     * 判断是否是消费者
     *
     * @param targetClass 目标类型
     * @return 是否是消费者
     */
    private boolean isMqProxyConsumer(Class<?> targetClass) {
        // Same annotation test as getConsumerConfig, so every class kept by the scan yields its
        // MqProxyConsumer settings there.
        for (Annotation annotation : targetClass.getAnnotations()) {
            if (annotation instanceof MqProxyConsumer) {
                LogUtils.debug(logger,
                        "Scan mq proxy consumer find consumer [" + targetClass.getName() + "]");
                return true;
            }
        }
        return false;
    }
}
