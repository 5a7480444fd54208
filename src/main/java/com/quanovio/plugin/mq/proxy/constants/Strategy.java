/*
 * Holds the fixed strategy names and one exact, case-sensitive check for each name. A register's
 * support method passes its configured strategy string to the matching check, as the Aliyun
 * consumer register does with isAliyunMQ.
 */
package com.quanovio.plugin.mq.proxy.constants;

/**
 * The values of mq.strategy.
 */
public final class Strategy {

    public static final String ROCKET_MQ = "RocketMQ";
    public static final String ALIYUN_MQ = "AliyunMQ";
    public static final String REDIS_MQ = "RedisMQ";
    public static final String RABBIT_MQ = "RabbitMQ";
    public static final String SOFA_MQ = "SofaMQ";
    public static final String TONG_LKQ = "TongLKQ";
    public static final String DEFAULT_MQ = "DefaultMQ";

    /**
     * The private constructor keeps the class from being instantiated, so only its static members
     * are used.
     */
    private Strategy() {
    }

    /**
     * equals is called on the constant, so a null strategy gives false instead of throwing. Every
     * check below works the same way.
     */
    public static boolean isRocketMQ(String strategy) {
        return ROCKET_MQ.equals(strategy);
    }

    public static boolean isAliyunMQ(String strategy) {
        return ALIYUN_MQ.equals(strategy);
    }

    public static boolean isRedisMQ(String strategy) {
        return REDIS_MQ.equals(strategy);
    }

    public static boolean isRabbitMQ(String strategy) {
        return RABBIT_MQ.equals(strategy);
    }

    public static boolean isSofaMQ(String strategy) {
        return SOFA_MQ.equals(strategy);
    }

    public static boolean isTongLKQ(String strategy) {
        return TONG_LKQ.equals(strategy);
    }

    public static boolean isDefaultMQ(String strategy) {
        return DEFAULT_MQ.equals(strategy);
    }
}
