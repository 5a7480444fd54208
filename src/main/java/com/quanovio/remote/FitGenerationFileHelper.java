/*
 * Runs remote-service registration from the command line rather than inside a web context. It
 * loads properties, picks Dubbo mode unless the strategy is HSF, and builds a ServiceAutoRegistry
 * with a null bean definition reader. It then runs provider registration and passes that step's
 * result to consumer registration.
 */
package com.quanovio.remote;

import com.quanovio.plugin.autoadapter.support.ServiceAutoRegistry;
import com.quanovio.plugin.autoadapter.util.CommonMethodUtil;

import java.util.Properties;
import java.util.logging.Logger;

import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

@Deprecated
public class FitGenerationFileHelper {
    private static final Logger logger = Logger.getLogger(FitGenerationFileHelper.class.getName());

    private static final PathMatchingResourcePatternResolver PMRPR = new PathMatchingResourcePatternResolver(FitGenerationFileHelper.class.getClassLoader());

    public static void main(String[] args) throws Exception {
        logger.info("start generationFile.......");
        new FitGenerationFileHelper().generationFile();
        logger.info("end generationFile.......");
    }

    private void generationFile() throws Exception {

        Properties properties = new Properties();
        CommonMethodUtil.getProperties(properties);
        // Any value other than exactly "HSF" selects Dubbo mode, including a missing property
        // (null) and a lower-case "hsf".
        boolean dubboMode = !"HSF".equals(properties.getProperty("remote.strategy"));

        ServiceAutoRegistry serviceAutoRegistry = new ServiceAutoRegistry(null, PMRPR, dubboMode, properties);
        boolean xmlExist = serviceAutoRegistry.providerServiceRegistry();

        // The consumer step takes the provider step's boolean result, so the two calls must run in
        // this order.
        serviceAutoRegistry.consumerServiceRegistry(xmlExist);
    }

}
