/*
 * Static helpers for the auto-registry that load the configuration properties and turn them into
 * ServiceProperties objects: one from the plain keys, one per multi.<group> prefix. They also scan
 * class files on the classpath with ASM to collect candidate service class names, and provide
 * small string and XML-attribute helpers. No method keeps state between calls; the ASM visitor is
 * created anew on each extractAnnotationClazzes call.
 */
package com.quanovio.plugin.autoadapter.util;

import com.quanovio.remote.ServiceProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class CommonMethodUtil {
    
    private static final Logger LOGGER = Logger.getLogger(CommonMethodUtil.class.getName());

    /**
     * mergefrom @spring-properties-loader.xml   and  any other properties
     *
     * @throws IOException
     */
    public static void getProperties(Properties properties) throws IOException {
        ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext("classpath*:**/spring-properties-loader.xml");
        Properties props;
        try {
            props = applicationContext.getBean("propertyConfigurer", Properties.class);
        } finally {
            applicationContext.close();
        }
        // Loaded entries are copied into the caller's Properties, the method's only output; the
        // fallback reads default.properties from the classpath root directory, and requireNonNull
        // throws NullPointerException if that root cannot be resolved.
        if (props != null) {
            CollectionUtils.mergePropertiesIntoMap(props, properties);
        } else {
            String classpath = Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("")).getPath();
            props = new Properties();
            FileInputStream in = new FileInputStream(classpath + "default.properties");
            props.load(in);
            in.close();
            CollectionUtils.mergePropertiesIntoMap(props, properties);
        }
    }

    /**
     * Builds new defaults on every call, so objects from handleSingleConfig never share state.
     * Thread size defaults to "100" only when dubboFlag is true; maxPoolSize, serializeType,
     * hsfTarget and hsfNum start empty and are filled only from hsf.* keys.
     */
    private static ServiceProperties initServiceConfig(boolean dubboFlag) {
        ServiceProperties serviceProperty = new ServiceProperties();
        serviceProperty.setApplicationName("remote-dubbo-application");
        serviceProperty.setRegistryAddress("zookeeper://127.0.0.1:2181");
        serviceProperty.setProtocolName("dubbo");
        serviceProperty.setProtocolPort("20880");
        serviceProperty.setProtocolThreadPool("cached");
        serviceProperty.setThreadSize(dubboFlag ? "100" : "");
        serviceProperty.setDelay("-1");
        serviceProperty.setVersion("1.0.0");
        serviceProperty.setGroup("REMOTE_DEFAULT_GROUP");
        serviceProperty.setRetries("3");
        serviceProperty.setTimeout("60000");
        serviceProperty.setLazy("true");
        serviceProperty.setLoadBalance("random");
        serviceProperty.setConsumerCheck("true");
        serviceProperty.setMaxPoolSize("");
        serviceProperty.setSerializeType("");
        serviceProperty.setHsfTarget("");
        serviceProperty.setHsfNum("");
        return serviceProperty;
    }

    /**
     * Groups keys of the form multi.<group>.<field> by their second segment and builds one
     * ServiceProperties per group, starting from the single config with both scan paths cleared.
     * The third segment names a String setter found by reflection:
     * multi.order.providerScanPath=com.a.svc gives group "order" and calls
     * setProviderScanPath("com.a.svc"). Keys need at least three segments, and the setter must be
     * declared on ServiceProperties itself, otherwise getDeclaredMethod throws
     * NoSuchMethodException; segments after the third are ignored.
     */
    public static Map<String, ServiceProperties> handleMultiConfig(Properties properties, boolean dubboFlag, boolean consumerFlag)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String multiPrefix = "multi.";
        // The order of the groups that callers get from values() is not defined, since this is a
        // HashMap.
        Map<String, ServiceProperties> multiConfig = new HashMap<>(16);

        for (String propertyName : properties.stringPropertyNames()) {
            if (propertyName.startsWith(multiPrefix)) {
                String[] propertyKeys = propertyName.split("\\.");

                String configKey = propertyKeys[1];
                ServiceProperties serviceProperty = multiConfig.get(configKey);
                if (serviceProperty == null) {
                    serviceProperty = handleSingleConfig(properties, dubboFlag, consumerFlag);
                    serviceProperty.setConsumerScanPath(null);
                    serviceProperty.setProviderScanPath(null);
                    multiConfig.put(configKey, serviceProperty);
                }
                String propertyValue = properties.get(propertyName).toString();
                Class serviceClass = serviceProperty.getClass();
                Method setMethod = serviceClass.getDeclaredMethod("set" + firstCharToUpper(propertyKeys[2]), String.class);
                setMethod.invoke(serviceProperty, propertyValue);
            }
        }
        return multiConfig;
    }

    /**
     * Builds the ServiceProperties for the plain, unprefixed keys. Each key replaces its default
     * only when non-empty, so a blank value keeps the default. Only one scan path is read:
     * sys.consumer.scanPath when consumerFlag is true, sys.provider.scanPath otherwise.
     */
    public static ServiceProperties handleSingleConfig(Properties properties, boolean dubboFlag, boolean consumerFlag) {

        ServiceProperties serviceProperty = initServiceConfig(dubboFlag);

        if (!consumerFlag && !StringUtils.isEmpty(properties.getProperty("sys.provider.scanPath")))
            serviceProperty.setProviderScanPath(properties.getProperty("sys.provider.scanPath"));

        if (consumerFlag && !StringUtils.isEmpty(properties.getProperty("sys.consumer.scanPath")))
            serviceProperty.setConsumerScanPath(properties.getProperty("sys.consumer.scanPath"));

        // With dubboFlag the dubbo.* keys apply; otherwise only the hsf.* keys in the else branch
        // are read.
        if (dubboFlag) {

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.application.name")))
                serviceProperty.setApplicationName(properties.getProperty("dubbo.application.name"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.registry.address")))
                serviceProperty.setRegistryAddress(properties.getProperty("dubbo.registry.address"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.protocol.name")))
                serviceProperty.setProtocolName(properties.getProperty("dubbo.protocol.name"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.protocol.port")))
                serviceProperty.setProtocolPort(properties.getProperty("dubbo.protocol.port"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.protocol.threadpool")))
                serviceProperty.setProtocolThreadPool(properties.getProperty("dubbo.protocol.threadpool"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.protocol.threads")))
                serviceProperty.setThreadSize(properties.getProperty("dubbo.protocol.threads"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.delay")))
                serviceProperty.setDelay(properties.getProperty("dubbo.service.delay"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.version")))
                serviceProperty.setVersion(properties.getProperty("dubbo.service.version"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.group")))
                serviceProperty.setGroup(properties.getProperty("dubbo.service.group"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.retries")))
                serviceProperty.setRetries(properties.getProperty("dubbo.service.retries"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.timeout")))
                serviceProperty.setTimeout(properties.getProperty("dubbo.service.timeout"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.lazy")))
                serviceProperty.setLazy(properties.getProperty("dubbo.service.lazy"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.service.loadbalance")))
                serviceProperty.setLoadBalance(properties.getProperty("dubbo.service.loadbalance"));

            if (!StringUtils.isEmpty(properties.getProperty("dubbo.consumer.check")))
                serviceProperty.setConsumerCheck(properties.getProperty("dubbo.consumer.check"));
        } else {
            if (!StringUtils.isEmpty(properties.getProperty("hsf.version")))
                serviceProperty.setVersion(properties.getProperty("hsf.version"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.group")))
                serviceProperty.setGroup(properties.getProperty("hsf.group"));

            // Here hsf.clientTimeout and hsf.corePoolSize feed the same timeout and thread-size
            // fields that dubbo.service.timeout and dubbo.protocol.threads set in the other
            // branch.
            if (!StringUtils.isEmpty(properties.getProperty("hsf.clientTimeout")))
                serviceProperty.setTimeout(properties.getProperty("hsf.clientTimeout"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.corePoolSize")))
                serviceProperty.setThreadSize(properties.getProperty("hsf.corePoolSize"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.maxPoolSize")))
                serviceProperty.setMaxPoolSize(properties.getProperty("hsf.maxPoolSize"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.serializeType")))
                serviceProperty.setSerializeType(properties.getProperty("hsf.serializeType"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.target")))
                serviceProperty.setHsfTarget(properties.getProperty("hsf.target"));

            if (!StringUtils.isEmpty(properties.getProperty("hsf.connectionNum")))
                serviceProperty.setHsfNum(properties.getProperty("hsf.connectionNum"));
        }
        return serviceProperty;
    }

    /**
     * Uppercases only the first character, so "providerScanPath" becomes "ProviderScanPath" for
     * the setter name; an empty string throws StringIndexOutOfBoundsException.
     */
    private static String firstCharToUpper(String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * For example "OrderService" gives "orderService"; the input must be non-empty or substring
     * throws.
     */
    public static String formatServiceName(String beanName) {
        // 首字母转小写
        String big = beanName.substring(0, 1);
        String small = big.toLowerCase();
        beanName = small + beanName.substring(1);
        return beanName;
    }



    /**
     * check if all xml beans can be registered successfully
     *
     * @param checkCount the count of current xml beans
     * @param length     the count of interface class package current be implemented
     */
    public static boolean checkXmlValidation(int checkCount, int length, String msgInfo) {
        // The message is logged whether or not the counts match; the result is true only when they
        // are equal.
        if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.info(msgInfo);
        }

        return checkCount == length;

    }

    /**
     * Returns dotted class names found under the comma-separated scanPath entries. Given an
     * annotation class, it keeps classes carrying that annotation; given null, it keeps top-level
     * classes that extend Object directly and implement no interface. An empty or null scanPath
     * yields an empty list.
     */
    public static List<String> extractAnnotationClazzes(final Class<?> annotationClazz, String scanPath, final PathMatchingResourcePatternResolver pathMatch) throws IOException {
        final List<String> clazzList = new ArrayList<>();
        String visitClass = null;
        // ASM reports annotation types as descriptors, so com.x.Remote becomes "Lcom/x/Remote;"
        // for the equality test in visitAnnotation.
        if (annotationClazz != null)
            visitClass = "L" + annotationClazz.getName().replaceAll("\\.", "/") + ";";

        // 用于检测class的注解
        final String annotationClass = visitClass;
        // One visitor is reused for every class file; visit, which ASM calls before any
        // visitAnnotation of the same class, resets clazz, so each annotation is attributed to the
        // class being read.
        ClassVisitor annotationClassVisitor = new ClassVisitor(Opcodes.ASM9) {

            private String clazz;
            
             @Override
             public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                 super.visit(version, access, name, signature, superName, interfaces);
                 this.clazz = name;
                 final String interSuperNm = "java/lang/Object";
                 // Names containing '$' are skipped, so nested and anonymous classes are not
                 // collected in the no-annotation mode.
                 if (interSuperNm.equals(superName) && interfaces.length == 0 && !name.contains("$") && annotationClass == null) {
                     clazzList.add(this.clazz.replaceAll("/", "."));
                 }
             }
            
             @Override
             public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

                 // The visible flag is not checked, so annotations with runtime or class retention
                 // both match.
                 if (annotationClass != null && annotationClass.equals(descriptor)) {
                     clazzList.add(this.clazz.replaceAll("/", "."));
                 }

                 return super.visitAnnotation(descriptor, visible);
             }
             
         };

        if (!StringUtils.isEmpty(scanPath)) {
            String[] scanPaths = scanPath.split(",");
            for (String classPath : scanPaths) {
                String path = "classpath*:" + classPath.replace(".", "/");
                if (classPath.endsWith("/")) {
                    path = path.substring(0, path.length() - 1) + ".class";
                } else {
                    path += "/*.class";
                }
                Resource[] clazzes = pathMatch.getResources(path);
                for (Resource clazz : clazzes) {
                    try (InputStream clazzIn = clazz.getInputStream()) {
                        ClassReader cr = new ClassReader(clazzIn);
                        // 解析注解
                        cr.accept(annotationClassVisitor, 0);
                    }
                }
            }
        }

        return clazzList;

    }

    /**
     * Prints only attribute text, each attribute led by a space, so the caller must print the
     * element name before it and close the tag after. The id joins consumerId, "-Hash" and
     * consumer.hashCode(), so one consumerId used with several interface names gives ids that
     * differ wherever their hash codes differ.
     */
    public static void printConsumerXmlInfo(PrintStream print, String consumerId, String consumer, ServiceProperties serviceProperty) {
        print.print(" id=\"");
        print.print(consumerId + "-Hash" + consumer.hashCode());
        print.print("\"");

        print.print(" interface=\"");
        print.print(consumer);
        print.print("\"");

        print.print(" version=\"");
        print.print(serviceProperty.getVersion());
        print.print("\"");

        print.print(" group=\"");
        print.print(serviceProperty.getGroup());
        print.print("\"");
    }


}
