package com.quanovio.plugin.mq.proxy.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * proxy模式mq消费者注解
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MqProxyConsumer {

    /**
     * 消费者id
     *
     * @return @id
     */
    String id() default "";

    /**
     * topic
     *
     * @return topic主题
     */
    String subject() default "";

    /**
     * tags
     *
     * @return 订阅的tag
     */
    String[] tags() default {""};

    /**
     * RabbitMQ队列名称
     *
     * @return 队列名称
     */
    String queueName() default "";

}
