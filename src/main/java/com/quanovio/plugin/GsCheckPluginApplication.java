/*
 * Spring Boot entry point; component scanning starts from this package and covers its
 * sub-packages.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GsCheckPluginApplication {

    public static void main(String[] args) {
        SpringApplication.run(GsCheckPluginApplication.class, args);
    }
}
