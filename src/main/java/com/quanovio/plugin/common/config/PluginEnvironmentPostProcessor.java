/*
 * Performs the same selective decryption during Spring Boot's environment post-processing phase,
 * before the application context is created. Names listed in plugin.environment.key are looked up,
 * and their values are run through AesUtil.decryptStr. A customProperties source holding the
 * results is put at the front of the environment.
 */
package com.quanovio.plugin.common.config;

import com.quanovio.plugin.common.util.AesUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

@Configuration
public class PluginEnvironmentPostProcessor implements EnvironmentPostProcessor {


    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        System.out.println("plugin.environment.key=" + environment.getProperty("plugin.environment.key"));
        if (environment.containsProperty("plugin.environment.key")) {
            String pluginEnvironmentKey = environment.getProperty("plugin.environment.key");
            if (StringUtils.isNotBlank(pluginEnvironmentKey)) {
                Map<String, Object> customProps = new HashMap<>();
                // Repeated names just overwrite the same map entry with the same result, so
                // duplicates in the list are harmless.
                String[] environmentKeyArr = pluginEnvironmentKey.split(",");
                for (String environmentKey : environmentKeyArr) {
                    environmentKey = environmentKey.trim();
                    String environmentValue = environment.getProperty(environmentKey);
                    if (StringUtils.isNotBlank(environmentValue)) {
                        String decryptEnvironmentValue = tryDecryptStr(environmentValue);
                        // If decryption succeeds but yields a blank string, the code falls back to
                        // the original value.
                        if (StringUtils.isNotBlank(decryptEnvironmentValue)) {
                            System.out.println("decryptEnvironmentValue for " + environmentKey);
                            customProps.put(environmentKey, decryptEnvironmentValue);
                        } else {
                            System.out.println("environmentValue=" + environmentValue);
                            customProps.put(environmentKey, environmentValue);
                        }
                    }
                }
                // Placing the source first makes it win over application files and system
                // properties for these keys; a source of the same name added earlier is replaced.
                environment.getPropertySources().addFirst(new MapPropertySource("customProperties", customProps));
            }
        }
    }
    
    /**
     * Returns the input unchanged whenever decryption throws, so unencrypted values pass through.
     */
    private static String tryDecryptStr(String strCode) {
        try {
            return AesUtil.decryptStr(strCode);
        } catch (Exception e) {
            //表示没有被加密过，
        }
        return strCode;
    }
}
