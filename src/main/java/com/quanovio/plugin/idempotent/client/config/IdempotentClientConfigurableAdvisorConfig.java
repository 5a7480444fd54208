/*
 * Registers one Spring AOP advisor that sends calls on methods marked @ClientIdempotent, or on
 * classes carrying it, through IdempotentClientAdvice. The advice is built once from the injected
 * cache client and the bound properties, so every intercepted call shares them. The whole
 * configuration loads only when idempotent.client.enabled is set to "true"; if that key is absent,
 * no advisor is created.
 */
package com.quanovio.plugin.idempotent.client.config;

import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.idempotent.client.advice.IdempotentClientAdvice;
import com.quanovio.plugin.idempotent.client.annotation.ClientIdempotent;
import com.quanovio.plugin.idempotent.client.properties.IdempotentClientProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * 基于 @ClientIdempotent 注解的 ConfigurableAdvisor 配置
 *
 */
@Configuration
@ConditionalOnProperty(name = "idempotent.client.enabled", havingValue = "true")
@EnableConfigurationProperties(IdempotentClientProperties.class)
public class IdempotentClientConfigurableAdvisorConfig {

    private static final Logger log = LoggerFactory.getLogger(IdempotentClientConfigurableAdvisorConfig.class);

    @Autowired
    private IdempotentClientProperties properties;

    @Autowired
    private CacheClient cacheClient;

    /**
     * 创建基于注解的 DefaultPointcutAdvisor
     * 使用 AnnotationMatchingPointcut 结合 @ClientIdempotent 注解进行匹配
     *
     * @return DefaultPointcutAdvisor
     */
    @Bean
    @Order(-1)
    public DefaultPointcutAdvisor idempotentClientAdvisor() {
        // 创建基于 @ClientIdempotent 注解的切点
        ComposablePointcut pointcut = new ComposablePointcut(AnnotationMatchingPointcut.forMethodAnnotation(ClientIdempotent.class))
                .union(new AnnotationMatchingPointcut(ClientIdempotent.class));

        // 创建 DefaultPointcutAdvisor
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        // This matches methods annotated with @ClientIdempotent, and every method of a class
        // annotated with it.
        advisor.setPointcut(pointcut);
        // The advisor implements Ordered, and advisor sorting reads this value; -1 places this
        // advice ahead of advisors left at the default lowest precedence, so it wraps their work.
        advisor.setOrder(-1);
        // A single advice instance is created here and shared by every intercepted call on every
        // thread.
        advisor.setAdvice(new IdempotentClientAdvice(cacheClient, properties));
        

        // Logged once, when the advisor bean is created during context startup.
        log.info("幂等客户端切面配置完成，基于 @ClientIdempotent 注解进行拦截");
        
        return advisor;
    }
}
