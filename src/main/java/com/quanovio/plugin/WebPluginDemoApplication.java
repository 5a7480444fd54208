/*
 * Starts the Spring Boot application, whose component scan picks up the plugin services in this
 * package and its subpackages.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * demo-web插件示例
 */
@SpringBootApplication
public class WebPluginDemoApplication  {

    public static void main(final String[] args) {
        SpringApplication.run(WebPluginDemoApplication.class, args);
    }
}
