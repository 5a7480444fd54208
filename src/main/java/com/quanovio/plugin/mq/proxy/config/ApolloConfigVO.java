package com.quanovio.plugin.mq.proxy.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The proxy's switches, from the mq.* settings.
 */
@Data
@Component
@ConfigurationProperties(prefix = "mq")
public class ApolloConfigVO {

    /**
     * true or false
     */
    private String enable;

    /**
     * RocketMQ, AliyunMQ, RedisMQ, RabbitMQ, SofaMQ, TongLKQ or DefaultMQ
     */
    private String strategy;

    /**
     * cache key prefix of the messages parked for the resend timer
     */
    private String autoResend;

    private String supportGID;
}
