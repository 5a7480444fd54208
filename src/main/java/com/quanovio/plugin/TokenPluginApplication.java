/*
 * Boots the Spring Boot application, scanning this package and its subpackages for components and
 * auto-configuration.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TokenPluginApplication {

	public static void main(String[] args) {
		SpringApplication.run(TokenPluginApplication.class, args);
	}

}
