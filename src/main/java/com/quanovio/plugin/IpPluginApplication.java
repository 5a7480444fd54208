/*
 * Boots a Spring Boot application whose component scan and auto-configuration start from this
 * class's package.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class IpPluginApplication {

    public static void main(String[] args) {

        SpringApplication.
                run(IpPluginApplication.class, args);
    }

}
