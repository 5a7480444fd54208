/*
 * Contract for turning a list of ServiceProperties into bean-definition XML bytes for providers or
 * consumers. ServiceAutoRegistry writes the returned array to a classpath file and loads it only
 * when the array is non-empty.
 */
package com.quanovio.plugin.autoadapter.support;

import com.quanovio.remote.ServiceProperties;

import java.io.IOException;
import java.util.List;

import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public interface ServiceRegistryStrategy {

    byte[] generateProviderBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag, PathMatchingResourcePatternResolver pathMatch)
            throws ClassNotFoundException, IOException;

    byte[] generateConsumerBeans(List<ServiceProperties> serviceProperties, boolean dubboFlag, PathMatchingResourcePatternResolver pathMatch, boolean xmlExist)
            throws ClassNotFoundException, IOException;
}
