package com.quanovio.plugin.uuid.mq.proxy.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 当前类是一个MQ的消费者，注入Spring容器统一管理
 *
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MqProxyConsumer {

    /**
     * 消费者实例Id,必须配置
     */
    String id() default "";

    /**
     * 当前消费者订阅的消息主题
     */
    String subject() default "";

    /**
     * 当前消费者订阅的消息中，tags不为空
     */
    String[] tags() default {""};

    /**
     * 队列名称
     */
    String queueName() default "";
}
