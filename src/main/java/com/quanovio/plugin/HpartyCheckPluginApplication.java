/*
 * Boots the Spring application, scanning this package and its subpackages so the sync controller
 * and service get registered.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HpartyCheckPluginApplication {
    public static void main(String[] args) {
        SpringApplication.run(HpartyCheckPluginApplication.class, args);
    }
}
