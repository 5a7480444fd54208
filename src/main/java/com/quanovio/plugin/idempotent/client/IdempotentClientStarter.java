package com.quanovio.plugin.idempotent.client;

import com.quanovio.plugin.idempotent.client.properties.IdempotentClientProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

/**
 * 客户端幂等插件启动类
 *
 */
@ComponentScan(basePackages = "com.quanovio.plugin.idempotent.client")
@EnableConfigurationProperties(IdempotentClientProperties.class)
public class IdempotentClientStarter {
}
