/*
 * Starts a non-web Spring context from command-line arguments and checks that only the properties
 * listed in plugin.environment.key come back decrypted. One JasyptUtil ciphertext is given under a
 * listed name and under an unlisted one, so the test can tell decryption by listing apart from
 * decryption by content.
 */
package com.quanovio.plugin.common.config;

import com.quanovio.plugin.common.util.JasyptUtil;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Settings named in plugin.environment.key are decrypted when a Spring application starts.
 */
class EncryptedSettingsTest {

    /**
     * The context needs a primary source, and nothing beyond property handling is wanted in it.
     */
    @Configuration
    static class Empty {
    }

    @Test
    void namedSettingsAreDecryptedAndPlainOnesKept() {
        String encrypted = JasyptUtil.encrypt("s3cret");
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Empty.class)
                .web(WebApplicationType.NONE)
                .run("--plugin.environment.key=demo.secret, demo.plain", "--demo.secret=" + encrypted,
                        "--demo.plain=as-is", "--demo.other=" + encrypted)) {
            Environment env = context.getEnvironment();
            assertEquals("s3cret", env.getProperty("demo.secret"));
            assertEquals("as-is", env.getProperty("demo.plain"));
            // demo.other holds the same ciphertext but is not listed, so it must come back
            // unchanged.
            assertEquals(encrypted, env.getProperty("demo.other"));
        }
    }
}
