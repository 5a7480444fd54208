package com.quanovio.plugin.mq.proxy.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用插件式消息中心proxy模式代理
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(PluginMqProxyConfiguration.class)
public @interface EnablePluginMqProxy {
    /**
     * @return basePackages別名，消费者包路径
     */
    String[] value() default {};

    /**
     * @return 需要寻找MqProxyConsumerAnnotedBean的packages basePackages
     */
    String[] basePackages() default {};

}
