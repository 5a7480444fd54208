/*
 * Starts a Spring Boot application with the Leaf ID server enabled, whose snowflake service other
 * beans can inject.
 */
package com.quanovio.plugin.uuid.uuid;

import com.sankuai.inf.leaf.plugin.annotation.EnableLeafServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableLeafServer
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class);
    }

}
