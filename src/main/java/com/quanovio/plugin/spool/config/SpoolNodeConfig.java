/*
 * Holds a process-wide node name and container name in static fields, computed once from the
 * Spring Environment and system properties. The container name comes from HOSTNAME when the
 * current OS name contains the configured OS string, and from USERDOMAIN_ROAMINGPROFILE otherwise.
 * Each of these falls back to the application name and then to spool-container. The node name
 * appends the server port and a sequence id to the container name.
 */
package com.quanovio.plugin.spool.config;

import com.quanovio.plugin.spool.utils.SpoolSequence;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * 消息池配置 - 节点名称
 **/

public class SpoolNodeConfig {

    private static final Logger  log       = LoggerFactory.getLogger(SpoolNodeConfig.class);

    /**
     * Static and not synchronized; initSpoolNodeConfig fills it only while it is blank.
     */
    static String                name;
    static String                containerName;


    // 初始化
    public static void initSpoolNodeConfig(Environment environment) {

        // 如果名称没有初始化
        if(!StringUtils.isNotBlank(name)){

            String osName = environment.getProperty("spool.transaction.os", "linux");

            // Lower-casing uses a fixed locale so the default locale cannot change the result; the
            // configured value (linux by default) is not lower-cased.
            String osNameNow = System.getProperty("os.name").toLowerCase(Locale.US);

            String containerName;
            if (osNameNow.contains(osName)) {
                containerName = environment.getProperty("HOSTNAME", environment.getProperty("spring.application.name", "spool-container"));
            } else {
                containerName = environment.getProperty("USERDOMAIN_ROAMINGPROFILE", environment.getProperty("spring.application.name", "spool-container"));
            }

            String serverPort      = environment.getProperty("server.port");
            String containerId     = String.valueOf(SpoolSequence.nextId());

            // For example, host app-7, port 8080 and id 42 give app-7-8080-42; if server.port is
            // unset, the text null appears in that position.
            String name = containerName + "-" + serverPort + "-" + containerId;

            setName(name);
            setContainerName(containerName);

            log.info("消息池节点信息初始化：{}", name);
        }
    }


    public static void setName(String  name){ SpoolNodeConfig.name = name; }
    public static String getName(){ return name; }

    public static void setContainerName(String  containerName){ SpoolNodeConfig.containerName = containerName; }
    public static String getContainerName(){ return containerName; }
}
