/*
 * Binds idempotent.client.* into a mutable bean whose getters and setters Lombok generates; each
 * field keeps its initializer when its key is absent. The fields cover caching (TTL 3600 s),
 * concurrency control (wait 3000 ms, poll 100 ms) and a 600 s expiry for processing records. The
 * enabled default here does not feed the advisor configuration's condition, which reads the raw
 * property.
 */
package com.quanovio.plugin.idempotent.client.properties;

import java.io.Serializable;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 客户端幂等配置属性
 * 对应 YAML 配置 idempotent.client.*
 */
@Data
@ConfigurationProperties(prefix = "idempotent.client")
public class IdempotentClientProperties implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class, instead of relying on a computed id.
     */
    private static final long serialVersionUID = 1L;

    // ==================== 基础开关 ====================

    /**
     * 是否启用客户端幂等，默认 true
     */
    private Boolean enabled = true;

    // ==================== 缓存配置 ====================

    /**
     * 是否启用幂等缓存，默认 true
     */
    private Boolean enableCache = true;

    /**
     * 默认缓存过期时间（秒），默认 3600（1小时）
     */
    private Integer defaultCacheSeconds = 3600;

    // ==================== 并发控制配置 ====================

    /**
     * 是否启用并发控制，默认 true
     */
    private Boolean enableConcurrentControl = true;

    /**
     * 并发等待最大时间（毫秒），默认 3000
     */
    private Long concurrentWaitMillis = 3000L;

    /**
     * 并发轮询间隔（毫秒），默认 100
     */
    private Long concurrentPollIntervalMillis = 100L;

    /**
     * 处理中状态过期时间（秒），默认 600（10分钟）
     */
    private Integer processingExpireSeconds = 600;

}
