/*
 * Starts the Spring Boot application; component scanning from this package registers the router,
 * handler and services beneath it.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ZsCheckPluginApplication {

    public static void main(String[] args) {
        SpringApplication.run(ZsCheckPluginApplication.class,args);
    }
}
