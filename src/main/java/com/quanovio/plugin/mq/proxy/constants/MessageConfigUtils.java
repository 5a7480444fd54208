/*
 * Holds the string constants for a message-queue proxy plugin's configuration (property keys
 * grouped by backend, attribute names and bean names) plus two static helpers. isDisable turns the
 * text of the enable setting into a disabled flag, and getElKeyByKey wraps a property key in a
 * ${...} placeholder. No state is shared and no call order is required.
 */
package com.quanovio.plugin.mq.proxy.constants;

import org.springframework.util.StringUtils;

public class MessageConfigUtils {

    /**
     * 默认生产者ID
     */
    public static final String DEFAULT_PRODUCER_ID = "DEFAULT_PRODUCER_ID";

    /**
     * Blank means disabled. "true" and "false" match in any letter case, so "TRUE" enables; any
     * other text throws IllegalArgumentException.
     */
    public static Boolean isDisable(String enable) {
        // Spring's isEmpty is true for null or "", so this check runs before toLowerCase and keeps
        // a null argument from reaching it.
        if (StringUtils.isEmpty(enable)) {
            return true;
        }
        if (Boolean.TRUE.toString().equals(enable.toLowerCase())) {
            return false;
        } else if (Boolean.FALSE.toString().equals(enable.toLowerCase())) {
            return true;
        } else {
            // Only exact "true" or "false" after lowercasing pass, so text with surrounding spaces
            // such as " true " ends up here.
            throw new IllegalArgumentException("[Plugin-Mq-Proxy] [mq.enable] 只能设置为 [true] 或 [false]，请检查配置文件！");
        }
    }

    /**
     * MESSAGE_CONFIG matches the bean id shown in its comment; the other constants are plain field
     * or attribute names.
     */
    public class Fields {
        /**
         * <bean id="messageConfig"
         * class="com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig">
         * </bean>
         */
        public static final String MESSAGE_CONFIG = "messageConfig";
        public static final String ENABLE = "enable";
        public static final String STRATEGY = "strategy";
        public static final String ID = "id";
        public static final String SUBJECT = "subject";
        public static final String TAGS = "tags";
        public static final String QUEUENAME = "queueName";
    }

    /**
     * Builds a placeholder: "mq.enable" becomes "${mq.enable}". Null or empty keys come back
     * unchanged.
     */
    public static String getElKeyByKey(String key) {
        if (StringUtils.isEmpty(key)) {
            return key;
        }

        // Pairs with the Keys constants: getElKeyByKey(Keys.Mq.STRATEGY) returns "${mq.strategy}".
        return "${" + key + "}";
    }

    /**
     * Property names. AliyunMqMessageSender.startup reads the Aliyun ones from messageConfig
     * properties first, then from context Properties beans.
     */
    public class Keys {

        public class Mq {
            public static final String ENABLE = "mq.enable";
            public static final String STRATEGY = "mq.strategy";
        }

        public class Aliyun {
            public static final String ACCESS_KEY = "mq.accessKey";
            public static final String SECRET_KEY = "mq.secretKey";
            public static final String ONS_ADDR = "mq.onsAddr";
            public static final String SEND_MSG_TIMEOUT_MILLIS = "mq.sendMsgTimeoutMillis";
        }

        public class Rocket {
            public static final String NAMESRVADDR = "mq.rocket.namesrvaddr";
        }

        public class Redis {
            public static final String URL = "mq.redis.url";
        }

        public class RabbitMQ {
            public static final String EXCHANGENAME = "mq.exchangeName";
            public static final String QUEUENAME = "mq.queueName";
        }
    }

    /**
     * Names under which beans are looked up or registered.
     */
    public class BeanNames {
        public static final String PROXY_MESSAGE_REGISTER = "proxyMessageRegister";
        public static final String REDIS_CACHE_STORE = "redisCacheStore";
        public static final String PRODUCER = "producer";
    }


}
