/*
 * Boots the plugin service through Spring Boot, with scanning and auto-configuration starting from
 * this package.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PluginApplication {
    public static void main(String[] args) {
        SpringApplication.run(PluginApplication.class, args);
    }
}
