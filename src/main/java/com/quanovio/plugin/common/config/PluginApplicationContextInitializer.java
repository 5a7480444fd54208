/*
 * Rewrites selected configuration properties when the application context is initialized. The
 * comma-separated property plugin.environment.key names which properties to process, and each
 * named non-blank value is passed through AesUtil.decryptStr. The results go into a new property
 * source placed ahead of all others. Values that fail to decrypt are kept unchanged, so plain and
 * encrypted values can be mixed.
 */
package com.quanovio.plugin.common.config;

import com.quanovio.plugin.common.util.AesUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

public class PluginApplicationContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {

        ConfigurableEnvironment environment = applicationContext.getEnvironment();
        System.out.println("initialize-plugin.environment.key=" + environment.getProperty("plugin.environment.key"));
        if (environment.containsProperty("plugin.environment.key")) {
            String pluginEnvironmentKey = environment.getProperty("plugin.environment.key");
            if (StringUtils.isNotBlank(pluginEnvironmentKey)) {
                Map<String, Object> customProps = new HashMap<>();
                // Each name is trimmed before lookup, so "db.url, db.password" yields the keys
                // db.url and db.password; a name whose value is missing or blank is left out of
                // the map.
                String[] environmentKeyArr = pluginEnvironmentKey.split(",");
                for (String environmentKey : environmentKeyArr) {
                    environmentKey = environmentKey.trim();
                    String environmentValue = environment.getProperty(environmentKey);
                    if (StringUtils.isNotBlank(environmentValue)) {
                        String decryptEnvironmentValue = tryDecryptStr(environmentValue);
                        // This else branch is reached only when decryption returns a blank string
                        // without throwing; the raw value is then kept instead.
                        if (StringUtils.isNotBlank(decryptEnvironmentValue)) {
                            System.out.println("initialize-decryptEnvironmentValue for " + environmentKey);
                            customProps.put(environmentKey, decryptEnvironmentValue);
                        } else {
                            System.out.println("initialize-environmentValue=" + environmentValue);
                            customProps.put(environmentKey, environmentValue);
                        }
                    }
                }
                // addFirst gives these entries precedence over every other source, so later
                // lookups of the listed keys return the processed values; Spring replaces any
                // existing source already named customProperties.
                environment.getPropertySources().addFirst(new MapPropertySource("customProperties", customProps));
            }
        }
    }

    /**
     * Any exception from decryption is treated as a sign of a plain value, and the input is
     * returned as is.
     */
    private static String  tryDecryptStr(String strCode) {
        try {
            return AesUtil.decryptStr(strCode);
        } catch (Exception e) {
            //表示没有被加密过，
        }
        return strCode;
    }
}
