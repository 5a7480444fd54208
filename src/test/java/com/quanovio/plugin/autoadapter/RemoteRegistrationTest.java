package com.quanovio.plugin.autoadapter;

import com.quanovio.plugin.autoadapter.sample.SampleService;
import com.quanovio.plugin.autoadapter.sample.SampleServiceImpl;
import com.quanovio.plugin.autoadapter.support.PluginAutoadapterConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.dubbo.config.spring.ReferenceBean;
import org.apache.dubbo.config.spring.ServiceBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The registrar reads its settings through spring-properties-loader.xml from remote.properties at
 * the classpath root (target/test-classes here), which each test writes for itself.
 */
class RemoteRegistrationTest {

    private static final String SAMPLE = SampleService.class.getPackage().getName();

    private final Path remoteProperties = Paths.get(Thread.currentThread().getContextClassLoader().getResource("").getPath(), "remote.properties");

    @AfterEach
    void removeProperties() throws Exception {
        Files.deleteIfExists(remoteProperties);
    }

    @Test
    void exportsScannedServiceAndCallsItThroughGeneratedReference() throws Exception {
        try (TestingServer zookeeper = new TestingServer()) {
            Files.write(remoteProperties, ("sys.provider.scanPath=" + SAMPLE + "\nsys.consumer.scanPath=" + SAMPLE
                    + "\ndubbo.registry.address=zookeeper://" + zookeeper.getConnectString() + "\n").getBytes());
            try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PluginAutoadapterConfig.class, SampleServiceImpl.class);
                 CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(100))) {
                SampleService reference = (SampleService) context.getBean("sampleService-Hash" + SampleService.class.getName().hashCode());
                assertEquals("hello dubbo", reference.hello("dubbo"));

                client.start();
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
}
