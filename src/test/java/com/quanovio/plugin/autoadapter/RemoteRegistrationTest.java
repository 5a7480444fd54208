/*
 * Tests remote-service auto-registration. With scan paths and a ZooKeeper address in
 * remote.properties, a context built from PluginAutoadapterConfig exports the scanned
 * implementation and creates a reference bean that calls it. Without the file, no Dubbo service or
 * reference beans appear. The HSF strategy renders provider and consumer XML from parsed settings.
 * The properties file is removed after each test, so results don't depend on test order.
 */
package com.quanovio.plugin.autoadapter;

import com.quanovio.plugin.autoadapter.sample.SampleService;
import com.quanovio.plugin.autoadapter.sample.SampleServiceImpl;
import com.quanovio.plugin.autoadapter.support.PluginAutoadapterConfig;
import com.quanovio.plugin.autoadapter.support.ServiceRegistryFactory;
import com.quanovio.plugin.autoadapter.support.ServiceRegistryStrategy;
import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;
import com.quanovio.remote.ServiceProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.dubbo.config.spring.ReferenceBean;
import org.apache.dubbo.config.spring.ServiceBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The registrar reads its settings through spring-properties-loader.xml from remote.properties at
 * the classpath root (target/test-classes here), which each test writes for itself.
 */
class RemoteRegistrationTest {

    /**
     * The sample package is both the provider and the consumer scan path, so one interface is
     * exported and referenced in the same context.
     */
    private static final String SAMPLE = SampleService.class.getPackage().getName();

    /**
     * Resolves to the classpath root directory, where the registrar's properties loader looks for
     * remote.properties.
     */
    private final Path remoteProperties = Paths.get(Thread.currentThread().getContextClassLoader().getResource("").getPath(), "remote.properties");

    @AfterEach
    void removeProperties() throws Exception {
        Files.deleteIfExists(remoteProperties);
    }

    @Test
    void exportsScannedServiceAndCallsItThroughGeneratedReference() throws Exception {
        // Starts an embedded ZooKeeper on a free port; its connect string goes into
        // dubbo.registry.address, and the server shuts down when the block ends.
        try (TestingServer zookeeper = new TestingServer()) {
            // The file must exist before the context is created, since the registrar reads it
            // during context startup.
            Files.write(remoteProperties, ("sys.provider.scanPath=" + SAMPLE + "\nsys.consumer.scanPath=" + SAMPLE
                    + "\ndubbo.registry.address=zookeeper://" + zookeeper.getConnectString() + "\n").getBytes());
            try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PluginAutoadapterConfig.class, SampleServiceImpl.class);
                 CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(100))) {
                // The generated reference bean is named with a fixed prefix plus the hashCode of
                // the interface's fully qualified name; a hash of -123 would give
                // sampleService-Hash-123.
                SampleService reference = (SampleService) context.getBean("sampleService-Hash" + SampleService.class.getName().hashCode());
                assertEquals("hello dubbo", reference.hello("dubbo"));

                client.start();
                // Dubbo registers providers under /dubbo/<interface>/providers, so a non-empty
                // child list shows the export reached ZooKeeper.
                assertFalse(client.getChildren().forPath("/dubbo/" + SampleService.class.getName() + "/providers").isEmpty());
            }
        }
    }

    @Test
    void loadsNothingWithoutScanPaths() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PluginAutoadapterConfig.class)) {
            assertEquals(0, context.getBeanNamesForType(ServiceBean.class).length);
            assertEquals(0, context.getBeanNamesForType(ReferenceBean.class).length);
        }
    }

    @Test
    void hsfStrategyWritesProviderAndConsumerElements() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("sys.provider.scanPath", SAMPLE);
        properties.setProperty("sys.consumer.scanPath", SAMPLE);
        properties.setProperty("hsf.target", "127.0.0.1:12200");
        // The same properties are parsed twice: the last flag is false for the provider side and
        // true for the consumer side.
        List<ServiceProperties> provider = Collections.singletonList(CommonMethodUtil.handleSingleConfig(properties, false, false));
        List<ServiceProperties> consumer = Collections.singletonList(CommonMethodUtil.handleSingleConfig(properties, false, true));
        ServiceRegistryStrategy hsf = ServiceRegistryFactory.createRegistryStrategy(false, false);
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

        // The provider id joins the implementation bean name with HsfProvider; version, group and
        // timeout come out as shown even though the properties set none of them.
        assertTrue(new String(hsf.generateProviderBeans(provider, false, resolver)).contains("<hsf:provider id=\"sampleServiceImplHsfProvider\" interface=\""
                + SampleService.class.getName() + "\" ref=\"sampleServiceImpl\" version=\"1.0.0\" group=\"REMOTE_DEFAULT_GROUP\" clientTimeout=\"60000\">"));
        assertTrue(new String(hsf.generateConsumerBeans(consumer, false, resolver, false)).contains(" interface=\"" + SampleService.class.getName()
                + "\" version=\"1.0.0\" group=\"REMOTE_DEFAULT_GROUP\" clientTimeout=\"60000\" target=\"127.0.0.1:12200\">"));
    }
}
