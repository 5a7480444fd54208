/*
 * Boots the Spring application and scans components from this package downward.
 */
package com.quanovio.plugin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HpartyCheckApplication {

	public static void main(String[] args) {
		// Command-line arguments pass through into Spring's environment.
		SpringApplication.run(HpartyCheckApplication.class, args);
	}
}
