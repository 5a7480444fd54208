/*
 * Writes Spring XML bean files for Dubbo in memory: one document of dubbo:service exports for
 * provider classes and one of dubbo:reference imports for consumer classes, both found by scanning
 * each ServiceProperties entry's scan path. Each public generate method writes the beans header,
 * then delegates to a private loop that emits the shared application, registry and, for providers,
 * protocol elements once, followed by one element per class. It returns the UTF-8 bytes, or an
 * empty array if the loop gave up. Per-class ProxyProvider or ProxyConsumer annotations override
 * settings on a copy of that entry's properties.
 */
package com.quanovio.plugin.autoadapter.support;

import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;
import com.quanovio.remote.ProxyConsumer;
import com.quanovio.remote.ProxyProvider;
import com.quanovio.remote.ServiceProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.BeanUtils;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/* Provider<bean> <registry> <application>  <protocol> </>
 * Consumer<bean> <registry> <application>
 */
public class DubboServiceRegistryStrategy implements ServiceRegistryStrategy {

    private final static Logger LOGGER = Logger.getLogger(DubboServiceRegistryStrategy.class.getName());

    /**
     * When true, classes annotated with ProxyProvider or ProxyConsumer are scanned in addition to
     * the base provider and consumer lists; it is set once by the constructor.
     */
    boolean custom = false;

    protected DubboServiceRegistryStrategy(boolean custom){
        this.custom = custom;
    }

    /**
     * Builds the provider XML; the PrintStream is closed before toByteArray, which still works
     * because closing a ByteArrayOutputStream keeps its bytes.
     */
    @Override
    public byte[] generateProviderBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag,
                                        PathMatchingResourcePatternResolver pathMatch) throws ClassNotFoundException, IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // UTF-8 here matches the encoding named in the XML declaration below, so the declared
        // encoding is the real one.
        PrintStream print = new PrintStream(outputStream, false, "UTF-8");
        print.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        print.println("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
        print.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        print.println("xmlns:dubbo=\"http://code.alibabatech.com/schema/dubbo\"");
        print.println("xsi:schemaLocation=\"http://www.springframework.org/schema/beans");
        print.println("http://www.springframework.org/schema/beans/spring-beans.xsd");
        print.println("http://code.alibabatech.com/schema/dubbo");
        print.println("http://code.alibabatech.com/schema/dubbo/dubbo.xsd\">");

        boolean isSuccess = generateDubboProviderBeans(serviceProperties, print, pathMatch);

        print.println("</beans>");
        print.flush();
        print.close();
        // A failed scan yields a zero-length array rather than the partial document, which would
        // hold at least the header and the closing tag.
        return isSuccess ? outputStream.toByteArray() : new ByteArrayOutputStream().toByteArray();
    }


    /**
     * Returns false only when checkXmlValidation reports true after an empty scan; otherwise it
     * returns true, even if every entry's scan was empty and no element was written.
     */
    private boolean generateDubboProviderBeans(List<ServiceProperties> serviceProperties, PrintStream print,
                                               PathMatchingResourcePatternResolver pathMatch) throws ClassNotFoundException, IOException {

        // Counts entries whose scan found nothing; checkXmlValidation gets this count and the
        // entry total, e.g. 1 of 2 and then 2 of 2, and its answer decides whether to abandon.
        int checkCount = 0;
        // Ensures application, registry and protocol are printed once, using the first entry that
        // found classes; later entries add only service elements.
        boolean hasRegistered = false;

        for(ServiceProperties serviceProperty : serviceProperties) {

            String scanPath = serviceProperty.getProviderScanPath();

            // Spring @Service classes are always candidates, and ProxyProvider ones are appended
            // only in custom mode, so the returned list must be mutable.
            List<String> providerClasses = CommonMethodUtil.extractAnnotationClazzes(Service.class, scanPath, pathMatch);
            if (custom) {
                providerClasses.addAll(CommonMethodUtil.extractAnnotationClazzes(ProxyProvider.class, scanPath, pathMatch));
            }

            if (CollectionUtils.isEmpty(providerClasses)) {
                checkCount++;
                if (CommonMethodUtil.checkXmlValidation(checkCount, serviceProperties.size(), "Get provider-classes failed!! scanPath=" + scanPath))
                    return false;
                else
                    continue;
            }

            if (!hasRegistered) {
                printProviderAppXML(print, serviceProperty);
                hasRegistered = true;
            }

            for (String provider : providerClasses) {
                // Binary names containing '$' denote nested, inner or anonymous classes, which are
                // not exported.
                if (provider.contains("$"))
                    continue;

                Class<?> providerClazz= Class.forName(provider);
                if (providerClazz == null) {
                    if (LOGGER.isLoggable(Level.INFO))
                        LOGGER.info("Provider--[" + provider + ".class] not exists.");
                    continue;
                }

                // Stays empty on the ProxyProvider path, so the bean reference falls back to the
                // name derived from the class in printProviderServiceXML.
                String providerRef = "";
                if (providerClazz.getAnnotation(ProxyProvider.class) != null) {
                    // Overrides go to a copy so they do not leak into the entry shared by the
                    // remaining classes.
                    ServiceProperties customServiceProperty = new ServiceProperties();
                    BeanUtils.copyProperties(serviceProperty, customServiceProperty);
                    ProxyProvider proxyProvider = providerClazz.getAnnotation(ProxyProvider.class);
                    // Each override applies only when the annotation differs from the value
                    // compared here (-1 delay, empty version or group, 3 retries, 60000 timeout);
                    // equal values keep the configured setting, e.g. retries = 5 writes "5" while
                    // retries = 3 keeps the entry's value.
                    if (proxyProvider.delay() != -1) {
                        customServiceProperty.setDelay(String.valueOf(proxyProvider.delay()));
                    }
                    if (!StringUtils.isEmpty(proxyProvider.version())) {
                        customServiceProperty.setVersion(proxyProvider.version());
                    }
                    if (!StringUtils.isEmpty(proxyProvider.group())) {
                        customServiceProperty.setGroup(proxyProvider.group());
                    }
                    if (proxyProvider.retries() != 3) {
                        customServiceProperty.setRetries(String.valueOf(proxyProvider.retries()));
                    }
                    if (proxyProvider.clientTimeout() != 60000) {
                        customServiceProperty.setTimeout(String.valueOf(proxyProvider.clientTimeout()));
                    }

                    printProviderServiceXML(print, customServiceProperty, providerRef, providerClazz);
                } else {
                    // Classes that carry neither annotation are skipped.
                    Service annotation = providerClazz.getAnnotation(Service.class);
                    if (annotation == null) {
                        continue;
                    }

                    // An empty @Service value, its default, also falls back to the class-derived
                    // name.
                    providerRef = annotation.value();
                    printProviderServiceXML(print, serviceProperty, providerRef, providerClazz);
                }
            }
        }

        return true;
    }


    /**
     * Writes the application, registry and protocol elements from one entry's settings; values are
     * printed as they are, so a null getter result appears as the text "null".
     */
    private void printProviderAppXML(PrintStream print, ServiceProperties serviceProperty) {

        print.print("<dubbo:application");
        print.print(" name=\"");
        print.print(serviceProperty.getApplicationName());
        print.println("\" ></dubbo:application>");

        print.print("<dubbo:registry");
        print.print(" address=\"");
        print.print(serviceProperty.getRegistryAddress());
        print.println("\" ></dubbo:registry>");

        print.print("<dubbo:protocol");
        print.print(" name=\"");
        print.print(serviceProperty.getProtocolName());
        print.print("\"");
        print.print(" port=\"");
        print.print(serviceProperty.getProtocolPort());
        print.print("\"");
        print.print(" threadpool=\"");
        print.print(serviceProperty.getProtocolThreadPool());
        print.print("\"");
        print.print(" threads=\"");
        print.print(serviceProperty.getThreadSize());
        print.println("\" ></dubbo:protocol>");
    }

    /**
     * Prints one dubbo:service element, whose ref names the Spring bean that implements the
     * service.
     */
    private void printProviderServiceXML(PrintStream print, ServiceProperties serviceProperty,
                                         String providerRef, Class<?> providerClazz) {

        // Fallback bean name: "URLService" is kept as is because its first two letters are
        // capitals, while "OrderServiceImpl" is passed through formatServiceName.
        if (StringUtils.isEmpty(providerRef)) {

            providerRef = providerClazz.getSimpleName();

            // names starting with two capitals are kept as they are
            if (providerRef.length() > 1 &&
                    Character.isUpperCase(providerRef.charAt(1)) && Character.isUpperCase(providerRef.charAt(0))) {
            } else {
                providerRef = CommonMethodUtil.formatServiceName(providerRef);
            }
        }

        // getInterfaces lists only interfaces declared directly on this class, so an
        // implementation that gets its interface through a superclass is also skipped here.
        if (providerClazz.getInterfaces().length == 0) {
            if (LOGGER.isLoggable(Level.INFO))
                LOGGER.info("Provider--[" + providerClazz.getName() + "] implements no interface.");
            return;
        }

        print.print("<dubbo:service");
        print.print(" ref=\"");
        print.print(providerRef);
        print.print("\"");
        print.print(" interface=\"");
        // Only the first implemented interface is exported. A class that implements none is
        // skipped above.
        print.print(providerClazz.getInterfaces()[0].getName());
        print.print("\"");
        print.print(" version=\"");
        print.print(serviceProperty.getVersion());
        print.print("\"");
        print.print(" group=\"");
        print.print(serviceProperty.getGroup());
        print.print("\"");
        print.print(" timeout=\"");
        print.print(serviceProperty.getTimeout());
        print.print("\"");
        print.print(" retries=\"");
        print.print(serviceProperty.getRetries());
        print.print("\"");
        print.print(" delay=\"");
        print.print(serviceProperty.getDelay());
        print.print("\"");
        print.println("></dubbo:service>");
    }


    /**
     * Builds the consumer XML the same way as the provider side; xmlExist only decides whether
     * dubbo:application is written.
     */
    @Override
    public byte[] generateConsumerBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag,
                                        PathMatchingResourcePatternResolver pathMatch, boolean xmlExist) throws ClassNotFoundException, IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(outputStream, false, "UTF-8");
        print.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        print.println("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
        print.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        print.println("xmlns:dubbo=\"http://code.alibabatech.com/schema/dubbo\"");
        print.println("xsi:schemaLocation=\"http://www.springframework.org/schema/beans");
        print.println("http://www.springframework.org/schema/beans/spring-beans.xsd");
        print.println("http://code.alibabatech.com/schema/dubbo");
        print.println("http://code.alibabatech.com/schema/dubbo/dubbo.xsd\">");

        boolean isSuccess = generateDubboConsumerBeans(serviceProperties, print, pathMatch, xmlExist);

        print.println("</beans>");
        print.flush();
        print.close();

        return isSuccess ? outputStream.toByteArray() : new ByteArrayOutputStream().toByteArray();
    }

    /**
     * Uses the same abandon rule as the provider loop: it returns false only when
     * checkXmlValidation reports true after an empty scan.
     */
    private boolean generateDubboConsumerBeans(List<ServiceProperties> serviceProperties, PrintStream print,
                                               PathMatchingResourcePatternResolver pathMatch, boolean xmlExist) throws ClassNotFoundException, IOException {

        int checkCount = 0;
        boolean hasRegistered = false;

        for (ServiceProperties serviceProperty : serviceProperties) {

            String scanPath = serviceProperty.getConsumerScanPath();

            // The base list comes from a scan with a null annotation type, and ProxyConsumer
            // classes are appended in custom mode.
            List<String> consumers = CommonMethodUtil.extractAnnotationClazzes(null, scanPath, pathMatch);

            if (custom) {
                consumers.addAll(CommonMethodUtil.extractAnnotationClazzes(ProxyConsumer.class, scanPath, pathMatch));
            }
            if (CollectionUtils.isEmpty(consumers)) {
                checkCount++;
                if (CommonMethodUtil.checkXmlValidation(checkCount, serviceProperties.size(), "Get consumer-classes failed!! scanPath=" + scanPath))
                    return false;
                else
                    continue;
            }

            if (!hasRegistered) {

                // When provider XML exists, its application element is not repeated; the registry
                // element is always written once here, and no protocol element is written on this
                // side.
                if (!xmlExist) {
                    print.print("<dubbo:application");
                    print.print(" name=\"");
                    print.print(serviceProperty.getApplicationName());
                    print.println("\" ></dubbo:application>");
                }

                print.print("<dubbo:registry");
                print.print(" address=\"");
                print.print(serviceProperty.getRegistryAddress());
                print.println("\" ></dubbo:registry>");

                hasRegistered = true;
            }

            for (String consumer : consumers) {
                Class<?> consumerClazz = Class.forName(consumer);
                if (consumerClazz == null) {
                    if (LOGGER.isLoggable(Level.INFO))
                        LOGGER.info("consumer--[" + consumer + ".class] not exists.");
                    continue;
                }

                // Bean id from the simple name: "com.example.api.OrderApi" gives "OrderApi" before
                // formatServiceName, and a name without a dot stays whole because lastIndexOf
                // returns -1.
                String consumerId = consumer.substring(consumer.lastIndexOf(".") + 1);
                consumerId = CommonMethodUtil.formatServiceName(consumerId);

                if (consumerClazz.getAnnotation(ProxyConsumer.class) != null) {
                    ServiceProperties customServiceProperty = new ServiceProperties();
                    BeanUtils.copyProperties(serviceProperty, customServiceProperty);
                    ProxyConsumer proxyConsumer = consumerClazz.getAnnotation(ProxyConsumer.class);

                    // beanId, when set, replaces the derived id entirely.
                    if (!StringUtils.isEmpty(proxyConsumer.beanId())) {
                        consumerId = proxyConsumer.beanId();
                    }
                    if (!StringUtils.isEmpty(proxyConsumer.version())) {
                        customServiceProperty.setVersion(proxyConsumer.version());
                    }
                    if (!StringUtils.isEmpty(proxyConsumer.group())) {
                        customServiceProperty.setGroup(proxyConsumer.group());
                    }
                    // Overrides apply only away from the compared values: lazy only when false,
                    // loadbalance when not "random", check only when true, timeout when not 60000;
                    // e.g. check = false keeps the entry's own check setting.
                    if (!proxyConsumer.lazy()) {
                        customServiceProperty.setLazy(String.valueOf(proxyConsumer.lazy()));
                    }
                    if (!"random".equals(proxyConsumer.loadbalance())) {
                        customServiceProperty.setLoadBalance(proxyConsumer.loadbalance());
                    }
                    if (proxyConsumer.check()) {
                        customServiceProperty.setConsumerCheck(String.valueOf(proxyConsumer.check()));
                    }
                    if (proxyConsumer.clientTimeout() != 60000) {
                        customServiceProperty.setTimeout(String.valueOf(proxyConsumer.clientTimeout()));
                    }

                    printConsumerServiceXML(print, consumerId, consumer, customServiceProperty);

                } else {
                    printConsumerServiceXML(print, consumerId, consumer, serviceProperty);
                }
            }
        }

        return true;
    }

    /**
     * Prints one dubbo:reference; CommonMethodUtil adds attributes built from the id, class name
     * and properties before timeout, lazy, loadbalance and check are written.
     */
    private void printConsumerServiceXML(PrintStream print, String consumerId,
                                         String consumer, ServiceProperties serviceProperty) {

        print.print("<dubbo:reference");
        CommonMethodUtil.printConsumerXmlInfo(print, consumerId, consumer, serviceProperty);
        print.print(" timeout=\"");
        print.print(serviceProperty.getTimeout());
        print.print("\"");
        print.print(" lazy=\"");
        print.print(serviceProperty.getLazy());
        print.print("\"");
        print.print(" loadbalance=\"");
        print.print(serviceProperty.getLoadBalance());
        print.print("\"");
        print.print(" check=\"");
        print.print(serviceProperty.getConsumerCheck());
        print.print("\"");
        print.println("></dubbo:reference>");
    }

}
