/*
 * Builds the placeholder configurer whose properties come from a PropertiesFileLoader given up to
 * three locations: a profile path, the classpath, and an external file named by the config.path
 * system property.
 */
package com.quanovio.plugin.loader.config;

import com.quanovio.plugin.loader.PropertiesFileLoader;

import java.util.ArrayList;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 插件加载config
 **/
@Configuration
public class PluginConfigLoaderConfig {
    /**
     * 外部配置文件路径的系统属性名
     */
    private static final String CONFIG_PATH_ARG = "config.path";

    /**
     * properties加载
     */
    @Bean
    public PropertyPlaceholderConfigurer propertyPlaceholderConfigurer() {
        PropertyPlaceholderConfigurer rc = new PropertyPlaceholderConfigurer();
        // Within this @Configuration class, Spring routes the call to the PropertiesFileLoader
        // bean instead of creating a new loader.
        rc.setProperties(propertiesFileLoader().getProperties());
        // Missing files and unresolvable placeholders do not stop context startup.
        rc.setIgnoreResourceNotFound(true);
        rc.setIgnoreUnresolvablePlaceholders(true);
        // "${key:default}" is left to the Spring environment's resolver, so a default never hides
        // a value from application.yml.
        rc.setValueSeparator(null);
        return rc;
    }

    @Bean
    public PropertiesFileLoader propertiesFileLoader() {
        // Capacity three matches the most paths ever added.
        ArrayList<String> paths = new ArrayList<>(3);

        // profile路径下的配置文件加载
        paths.add("profile:config/default.properties");

        // classpath下的配置文件加载
        paths.add("classpath:default.properties");

        // 外部配置文件加载
        if (System.getProperty(CONFIG_PATH_ARG) != null) {
            // For example, -Dconfig.path=/opt/app.properties adds "file:/opt/app.properties".
            paths.add("file:" + System.getProperty(CONFIG_PATH_ARG));
        }
        return new PropertiesFileLoader(paths);
    }
}
