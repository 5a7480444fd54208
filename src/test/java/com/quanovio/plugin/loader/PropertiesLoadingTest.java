/*
 * Starts a minimal non-web Spring context that imports the plugin's config loader, and checks that
 * a properties file named by the config.path system property feeds @Value fields while a
 * command-line setting still wins over a placeholder default. A second test drives
 * PropertiesFileLoader directly with a list of locations, some of them absent, to show that absent
 * files are skipped and later files override earlier keys.
 */
package com.quanovio.plugin.loader;

import com.quanovio.plugin.loader.config.PluginConfigLoaderConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The files PluginConfigLoaderConfig names are loaded and their values reach @Value fields.
 */
class PropertiesLoadingTest {

    /**
     * Importing the placeholder auto-configuration makes the ${...} expressions in the fields
     * resolve.
     */
    @Configuration
    @Import(PluginConfigLoaderConfig.class)
    @ImportAutoConfiguration(PropertyPlaceholderAutoConfiguration.class)
    static class Reader {
        /**
         * No default is given, so the context fails to start unless the file's value was loaded.
         */
        @Value("${loader.demo.fromFile}")
        String fromFile;
        @Value("${loader.demo.setting:the-default}")
        String setting;
    }

    @Test
    void valuesOfTheConfigPathFileReachBeans(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("app.properties"), "loader.demo.fromFile=external\n");
        // The property is cleared in finally so later tests in the same JVM do not load this
        // temporary file.
        System.setProperty("config.path", file.toString());
        // The command-line argument supplies loader.demo.setting, which must beat the placeholder
        // default.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Reader.class)
                .web(WebApplicationType.NONE).run("--loader.demo.setting=from-settings")) {
            Reader reader = context.getBean(Reader.class);
            assertEquals("external", reader.fromFile);
            // a default in a placeholder does not hide the program's own setting
            assertEquals("from-settings", reader.setting);
        } finally {
            System.clearProperty("config.path");
        }
    }

    @Test
    void missingFilesAreSkippedAndLaterFilesOverrideEarlierOnes(@TempDir Path dir) throws Exception {
        Path first = Files.writeString(dir.resolve("a.properties"), "k=a\nonlyA=1\n");
        Path second = Files.writeString(dir.resolve("b.properties"), "k=b\n");
        // Locations are read in list order; the "none" entries name files that do not exist and
        // must not stop loading.
        PropertiesFileLoader loader = new PropertiesFileLoader(new ArrayList<>(List.of(
                "profile:config/none.properties", "file:" + first, "classpath:none.properties", "file:" + second)));
        // k is set in both files and the later one wins, giving "b".
        assertEquals("b", loader.getProperties().getProperty("k"));
        // onlyA appears only in the first file and survives, so the files are merged rather than
        // the last one replacing the rest.
        assertEquals("1", loader.getProperties().getProperty("onlyA"));
    }
}
