package com.quanovio.plugin.spool.grab.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 配置信息
 */
@Configuration
@Data
public class FileBeatYmlConfig {
    ///es
    /**
     * spool.log.grab.in.es.inputs
     */
    @Value("${spool.log.grab.in.es.inputs:}")
    private String esInputs;
    /**
     * spool.log.grab.out.es.hosts
     */
    @Value("${spool.log.grab.out.es.hosts:}")
    private String esHosts;
    /**
     * spool.log.grab.out.es.username
     */
    @Value("${spool.log.grab.out.es.username:}")
    private String esUserName;
    /**
     * spool.log.grab.out.es.password
     */
    @Value("${spool.log.grab.out.es.password:}")
    private String esPassWord;
    /**
     * spool.log.grab.out.es.index
     */
    @Value("${spool.log.grab.out.es.index:}")
    private String esIndex;
    /**
     * spool.log.grab.out.es.index.time
     */
    @Value("${spool.log.grab.out.es.index.time:%{+yyyy.MM}}")
    private String esIndexTime;
    ///kafka
    /**
     * spool.log.grab.in.kafka.inputs
     */
    @Value("${spool.log.grab.in.kafka.inputs:}")
    private String kafkaInputs;
    /**
     * spool.log.grab.in.kafka.include.lines
     */
    @Value("${spool.log.grab.in.kafka.include.lines:}")
    private String kafkaIncludeLines;
    /**
     * spool.log.grab.out.kafka.hosts
     */
    @Value("${spool.log.grab.out.kafka.hosts:}")
    private String kafkaHosts;
    /**
     * spool.log.grab.out.kafka.username
     */
    @Value("${spool.log.grab.out.kafka.username:}")
    private String kafkaUserName;
    /**
     * spool.log.grab.out.kafka.password
     */
    @Value("${spool.log.grab.out.kafka.password:}")
    private String kafkaPassWord;
    /**
     * spool.log.grab.out.kafka.topics
     */
    @Value("${spool.log.grab.out.kafka.topics:}")
    private String kafkaTopics;
    /**
     * spool.log.grab.out.kafka.drop.fields
     */
    @Value("${spool.log.grab.out.kafka.drop.fields:}")
    private String kafkaDropFields;

}
