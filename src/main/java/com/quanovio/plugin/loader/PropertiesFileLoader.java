package com.quanovio.plugin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 配置文件加载: reads the listed properties files in order, a later file overriding an earlier one.
 * Prefixes: "profile:" a path under the program's working directory, "classpath:" a classpath
 * resource, "file:" a file path. A file that does not exist is skipped.
 */
public class PropertiesFileLoader {

    private static final Logger log = LoggerFactory.getLogger(PropertiesFileLoader.class);

    private final Properties properties = new Properties();

    public PropertiesFileLoader(ArrayList<String> paths) {
        for (String path : paths) {
            Resource resource;
            if (path.startsWith("profile:")) {
                resource = new FileSystemResource(System.getProperty("user.dir") + "/" + path.substring("profile:".length()));
            } else if (path.startsWith("classpath:")) {
                resource = new ClassPathResource(path.substring("classpath:".length()));
            } else {
                resource = new FileSystemResource(path.startsWith("file:") ? path.substring("file:".length()) : path);
            }
            if (!resource.exists()) {
                log.info("配置文件不存在, 跳过: {}", path);
                continue;
            }
            try (InputStream in = resource.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(reader);
                log.info("配置文件已加载: {}", path);
            } catch (IOException e) {
                throw new IllegalStateException("配置文件读取失败: " + path, e);
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
