/*
 * Builds Spring bean XML documents that declare hsf:provider and hsf:consumer elements for the
 * classes found on each ServiceProperties entry's scan path. For providers, generateProviderBeans
 * writes the shared header and calls generateHsfProviderBeans, which writes one element per class
 * through printProviderServiceXML, and then closes the beans element. Consumers follow the same
 * route through generateConsumerBeans and generateHsfConsumerBeans. When a class carries a
 * ProxyProvider or ProxyConsumer annotation, its values override the path's settings on a copy, so
 * the shared entry stays unchanged for later classes. If the scan reports failure, an empty byte
 * array is returned in place of the partly written document.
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

import org.springframework.beans.BeanUtils;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/* Provider<bean> <hsf:provider> </>
 * Consumer<bean> <hsf:consumer>
 */
public class HsfServiceRegistryStrategy implements ServiceRegistryStrategy {

    /**
     * When true, classes annotated with ProxyProvider or ProxyConsumer are scanned as well as the
     * default scan.
     */
    boolean custom = false;

    /**
     * The custom flag is fixed when the strategy is built and decides, for the whole instance,
     * whether annotated proxy classes join both scans.
     */
    protected HsfServiceRegistryStrategy(boolean custom) {
        this.custom = custom;
    }

    @Override
    public byte[] generateProviderBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag,
                                        PathMatchingResourcePatternResolver pathMatch) throws ClassNotFoundException, IOException {

        // The stream buffers everything in memory, and the writer encodes in UTF-8 to match the
        // encoding declared in the header.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(outputStream, false, "UTF-8");
        printBeansHeader(print);

        boolean isSuccess = generateHsfProviderBeans(serviceProperties, print, pathMatch);

        print.println("</beans>");
        print.flush();
        print.close();
        // On failure the finished document is thrown away and a fresh, empty stream yields a
        // zero-length array, so callers get no bytes rather than a partial document.
        return isSuccess ? outputStream.toByteArray() : new ByteArrayOutputStream().toByteArray();
    }

    private void printBeansHeader(PrintStream print) {
        print.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        print.println("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
        print.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        print.println("xmlns:hsf=\"http://www.taobao.com/hsf\"");
        print.println("xsi:schemaLocation=\"http://www.springframework.org/schema/beans");
        print.println("http://www.springframework.org/schema/beans/spring-beans.xsd");
        print.println("http://www.taobao.com/hsf");
        print.println("http://www.taobao.com/hsf/hsf.xsd\">");
    }

    /**
     * Writes one hsf:provider per provider class across all scan paths. HSF finds its registry by
     * itself, so no application, registry or protocol element is written.
     */
    private boolean generateHsfProviderBeans(List<ServiceProperties> serviceProperties, PrintStream print,
                                             PathMatchingResourcePatternResolver pathMatch) throws ClassNotFoundException, IOException {

        // Counts the scan paths that found no classes; this running count and the number of
        // entries go to checkXmlValidation, and a true answer ends the whole generation with
        // false.
        int checkCount = 0;

        for (ServiceProperties serviceProperty : serviceProperties) {

            String scanPath = serviceProperty.getProviderScanPath();

            List<String> providerClasses = CommonMethodUtil.extractAnnotationClazzes(Service.class, scanPath, pathMatch);
            if (custom) {
                // addAll adds to the list that the first scan returned, so that list must be
                // modifiable.
                providerClasses.addAll(CommonMethodUtil.extractAnnotationClazzes(ProxyProvider.class, scanPath, pathMatch));
            }

            if (CollectionUtils.isEmpty(providerClasses)) {
                checkCount++;
                if (CommonMethodUtil.checkXmlValidation(checkCount, serviceProperties.size(), "Get provider-classes failed!! scanPath=" + scanPath))
                    return false;
                else
                    continue;
            }

            for (String provider : providerClasses) {
                // Binary names of nested and anonymous classes contain "$", so those classes never
                // get an element.
                if (provider.contains("$"))
                    continue;

                // Loads and initializes the class; a name that cannot be loaded throws
                // ClassNotFoundException out of the generator.
                Class<?> providerClazz = Class.forName(provider);
                // The element exports the class's first directly declared interface, so a class
                // that declares none is skipped.
                if (providerClazz.getInterfaces().length == 0)
                    continue;

                // An empty ref means the bean name is worked out from the class name further down.
                String providerRef = "";
                ServiceProperties hsfServiceProperty = serviceProperty;
                ProxyProvider proxyProvider = providerClazz.getAnnotation(ProxyProvider.class);
                if (proxyProvider != null) {
                    // Overrides go onto a copy, so the entry shared by every class on this path
                    // keeps its own version, group and timeout.
                    hsfServiceProperty = new ServiceProperties();
                    BeanUtils.copyProperties(serviceProperty, hsfServiceProperty);
                    // Same sentinels as the Dubbo strategy; delay and retries have no HSF attribute.
                    if (!StringUtils.isEmpty(proxyProvider.version())) {
                        hsfServiceProperty.setVersion(proxyProvider.version());
                    }
                    if (!StringUtils.isEmpty(proxyProvider.group())) {
                        hsfServiceProperty.setGroup(proxyProvider.group());
                    }
                    // 60000 is taken to mean "not set". For example, clientTimeout 3000 writes
                    // timeout "3000", while 60000 keeps the entry's timeout.
                    if (proxyProvider.clientTimeout() != 60000) {
                        hsfServiceProperty.setTimeout(String.valueOf(proxyProvider.clientTimeout()));
                    }
                } else {
                    Service annotation = providerClazz.getAnnotation(Service.class);
                    // A class with no Service annotation visible at runtime is skipped, because
                    // there is no ref to take from it.
                    if (annotation == null) {
                        continue;
                    }
                    // Only classes without ProxyProvider take their ref from the Service value;
                    // annotated proxies always fall through to the class-name rule below.
                    providerRef = annotation.value();
                }

                if (StringUtils.isEmpty(providerRef)) {
                    // Example: "URLService" starts with two capitals and stays "URLService", while
                    // "OrderServiceImpl" and the one-letter "A" both go through formatServiceName.
                    providerRef = providerClazz.getSimpleName();
                    // names starting with two capitals are kept as they are
                    if (!(providerRef.length() > 1 &&
                            Character.isUpperCase(providerRef.charAt(1)) && Character.isUpperCase(providerRef.charAt(0)))) {
                        providerRef = CommonMethodUtil.formatServiceName(providerRef);
                    }
                }
                // The same providerRef serves both as the ref attribute and as the base of the
                // element's id.
                printProviderServiceXML(print, hsfServiceProperty, providerRef, providerClazz);
            }
        }

        return true;
    }

    private void printProviderServiceXML(PrintStream print, ServiceProperties serviceProperty,
                                         String providerRef, Class<?> providerClazz) {
        print.print("<hsf:provider");
        print.print(" id=\"");
        // The id adds a fixed suffix, so "URLService" gives "URLServiceHsfProvider", which differs
        // from the referenced bean name.
        print.print(providerRef + "HsfProvider");
        print.print("\"");
        print.print(" interface=\"");
        // getInterfaces lists only the interfaces that the class itself declares, in declaration
        // order, so only the first of these is exported.
        print.print(providerClazz.getInterfaces()[0].getName());
        print.print("\"");
        print.print(" ref=\"");
        print.print(providerRef);
        print.print("\"");
        print.print(" version=\"");
        print.print(serviceProperty.getVersion());
        print.print("\"");
        print.print(" group=\"");
        print.print(serviceProperty.getGroup());
        print.print("\"");
        print.print(" clientTimeout=\"");
        print.print(serviceProperty.getTimeout());
        print.print("\"");
        // HSF-only settings start empty and are written only when set.
        printOptional(print, "corePoolSize", serviceProperty.getThreadSize());
        printOptional(print, "maxPoolSize", serviceProperty.getMaxPoolSize());
        printOptional(print, "serializeType", serviceProperty.getSerializeType());
        print.println("></hsf:provider>");
    }

    /**
     * Each attribute begins with a space, so calls can be chained straight after the previous
     * attribute's closing quote.
     */
    private void printOptional(PrintStream print, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            print.print(" " + name + "=\"");
            print.print(value);
            print.print("\"");
        }
    }

    /**
     * Same wrapper as the provider document, with hsf:consumer elements inside. xmlExist is not
     * used because HSF has no application element.
     */
    @Override
    public byte[] generateConsumerBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag,
                                        PathMatchingResourcePatternResolver pathMatch, boolean xmlExist) throws ClassNotFoundException, IOException {

        // Same buffer and encoding set-up as the provider document.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(outputStream, false, "UTF-8");
        printBeansHeader(print);

        // The wrapper and the consumer elements are written to the same stream, so the header must
        // come before the elements and the closing tag after them.
        boolean isSuccess = generateHsfConsumerBeans(serviceProperties, print, pathMatch);

        print.println("</beans>");
        print.flush();
        print.close();

        // A failed scan again yields a zero-length array, even though the document was closed.
        return isSuccess ? outputStream.toByteArray() : new ByteArrayOutputStream().toByteArray();
    }

    private boolean generateHsfConsumerBeans(List<ServiceProperties> serviceProperties, PrintStream print,
                                             PathMatchingResourcePatternResolver pathMatch) throws ClassNotFoundException, IOException {

        // Counts empty consumer scan paths in the same way as the provider scan.
        int checkCount = 0;

        for (ServiceProperties serviceProperty : serviceProperties) {

            String scanPath = serviceProperty.getConsumerScanPath();

            // The base consumer scan passes null as the annotation type, unlike the provider scan,
            // which filters on Service.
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

            for (String consumer : consumers) {
                // Consumers get no "$" or interface check: every listed name is loaded and
                // written.
                Class<?> consumerClazz = Class.forName(consumer);

                // The id comes from the name after the last dot; for example, "a.b.OrderService"
                // passes "OrderService" to formatServiceName. Unlike providers, there is no
                // two-capital exception.
                String consumerId = CommonMethodUtil.formatServiceName(consumer.substring(consumer.lastIndexOf(".") + 1));
                ServiceProperties hsfServiceProperty = serviceProperty;
                ProxyConsumer proxyConsumer = consumerClazz.getAnnotation(ProxyConsumer.class);
                if (proxyConsumer != null) {
                    hsfServiceProperty = new ServiceProperties();
                    BeanUtils.copyProperties(serviceProperty, hsfServiceProperty);
                    // A non-empty beanId replaces the generated id completely.
                    if (!StringUtils.isEmpty(proxyConsumer.beanId())) {
                        consumerId = proxyConsumer.beanId();
                    }
                    if (!StringUtils.isEmpty(proxyConsumer.version())) {
                        hsfServiceProperty.setVersion(proxyConsumer.version());
                    }
                    if (!StringUtils.isEmpty(proxyConsumer.group())) {
                        hsfServiceProperty.setGroup(proxyConsumer.group());
                    }
                    // As for providers, 60000 means "not set" and leaves the entry's timeout in
                    // place.
                    if (proxyConsumer.clientTimeout() != 60000) {
                        hsfServiceProperty.setTimeout(String.valueOf(proxyConsumer.clientTimeout()));
                    }
                    if (!StringUtils.isEmpty(proxyConsumer.target())) {
                        hsfServiceProperty.setHsfTarget(proxyConsumer.target());
                    }
                    // A connectionNum of 0 means "not set" and keeps whatever the entry already
                    // holds.
                    if (proxyConsumer.connectionNum() != 0) {
                        hsfServiceProperty.setHsfNum(String.valueOf(proxyConsumer.connectionNum()));
                    }
                }

                print.print("<hsf:consumer");
                // printConsumerXmlInfo receives the id, the full class name and the possibly
                // overridden properties, and writes its attributes before clientTimeout.
                CommonMethodUtil.printConsumerXmlInfo(print, consumerId, consumer, hsfServiceProperty);
                print.print(" clientTimeout=\"");
                print.print(hsfServiceProperty.getTimeout());
                print.print("\"");
                // target and connectionNum appear when set either by the annotation or on the
                // entry itself, because the copy carries the entry's own values.
                printOptional(print, "target", hsfServiceProperty.getHsfTarget());
                printOptional(print, "connectionNum", hsfServiceProperty.getHsfNum());
                print.println("></hsf:consumer>");
            }
        }

        // Paths that were skipped as empty do not change the result, so reaching this line always
        // means success.
        return true;
    }

}
