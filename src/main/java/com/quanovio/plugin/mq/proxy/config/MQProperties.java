/*
 * Spring binds the keys under the "mq" prefix into this mutable bean through its setters. Flags,
 * timeout and strategy are kept as raw strings, the thread cap as a boxed Integer, and server
 * entries as a map keyed by name. Any parsing or validation is left to the callers of the getters.
 * equals, hashCode and toString all read the five values through the getters, so two instances
 * count as equal only when every field matches.
 */
package com.quanovio.plugin.mq.proxy.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * 消息中间源配置信息
 */
@Configuration
@ConfigurationProperties(prefix = "mq")
@Component
public class MQProperties {

    /**
     * Kept as text rather than a boolean, so any value the configuration supplies is stored
     * without checking.
     */
    private String enable;

    /**
     * Also a string; turning it into a number is up to whoever reads it.
     */
    private String sendMsgTimeoutMillis;

    private String strategy;

    /**
     * Boxed, so it stays null when the key is absent instead of defaulting to zero.
     */
    private Integer consumeThreadMax;

    /**
     * Starts as an empty LinkedHashMap, so getDatasource yields an empty map rather than null when
     * nothing is configured, and names iterate in insertion order.
     */
    private Map<String, MQServerProperties> datasource = new LinkedHashMap<>();

    /**
     * 是否启用
     */
    public String getEnable() {
        return enable;
    }

    /**
     * 生产者消息发送超时时间
     */
    public String getSendMsgTimeoutMillis() {
        return sendMsgTimeoutMillis;
    }

    /**
     * 软负载策略
     */
    public String getStrategy() {
        return strategy;
    }

    /**
     * 消息消费者最大线程数
     */
    public Integer getConsumeThreadMax() {
        return consumeThreadMax;
    }

    /**
     * 数据来源
     */
    public Map<String, MQServerProperties> getDatasource() {
        return datasource;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setSendMsgTimeoutMillis(String sendMsgTimeoutMillis) {
        this.sendMsgTimeoutMillis = sendMsgTimeoutMillis;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setConsumeThreadMax(Integer consumeThreadMax) {
        this.consumeThreadMax = consumeThreadMax;
    }

    /**
     * Stores the given map as is, including null, which equals and hashCode both tolerate.
     */
    public void setDatasource(Map<String, MQServerProperties> datasource) {
        this.datasource = datasource;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MQProperties)) return false;
        final MQProperties other = (MQProperties) o;
        // Asking the other object lets a subclass that overrides canEqual refuse the match, which
        // keeps equals symmetric across the hierarchy.
        if (!other.canEqual(this)) return false;
        final Object this$enable = this.getEnable();
        final Object other$enable = other.getEnable();
        // Null-aware check: two nulls match, but a null against a value does not.
        if (this$enable == null ? other$enable != null : !this$enable.equals(other$enable)) return false;
        final Object this$sendMsgTimeoutMillis = this.getSendMsgTimeoutMillis();
        final Object other$sendMsgTimeoutMillis = other.getSendMsgTimeoutMillis();
        if (this$sendMsgTimeoutMillis == null ? other$sendMsgTimeoutMillis != null : !this$sendMsgTimeoutMillis.equals(other$sendMsgTimeoutMillis))
            return false;
        final Object this$strategy = this.getStrategy();
        final Object other$strategy = other.getStrategy();
        if (this$strategy == null ? other$strategy != null : !this$strategy.equals(other$strategy)) return false;
        final Object this$consumeThreadMax = this.getConsumeThreadMax();
        final Object other$consumeThreadMax = other.getConsumeThreadMax();
        if (this$consumeThreadMax == null ? other$consumeThreadMax != null : !this$consumeThreadMax.equals(other$consumeThreadMax))
            return false;
        final Object this$datasource = this.getDatasource();
        final Object other$datasource = other.getDatasource();
        // Map equality compares the entries, not their order or the map class, and each value is
        // compared with its own equals.
        if (this$datasource == null ? other$datasource != null : !this$datasource.equals(other$datasource))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof MQProperties;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + its hash, with 43 standing in for null. A fresh
        // instance has four nulls and an empty map, whose hash is 0: 1 → 102 → 6061 → 357642 →
        // 21100921 → 1244954339. Larger string hashes wrap around silently on int overflow.
        final int PRIME = 59;
        int result = 1;
        final Object $enable = this.getEnable();
        result = result * PRIME + ($enable == null ? 43 : $enable.hashCode());
        final Object $sendMsgTimeoutMillis = this.getSendMsgTimeoutMillis();
        result = result * PRIME + ($sendMsgTimeoutMillis == null ? 43 : $sendMsgTimeoutMillis.hashCode());
        final Object $strategy = this.getStrategy();
        result = result * PRIME + ($strategy == null ? 43 : $strategy.hashCode());
        final Object $consumeThreadMax = this.getConsumeThreadMax();
        result = result * PRIME + ($consumeThreadMax == null ? 43 : $consumeThreadMax.hashCode());
        final Object $datasource = this.getDatasource();
        result = result * PRIME + ($datasource == null ? 43 : $datasource.hashCode());
        return result;
    }

    public String toString() {
        // The map is printed through its own toString, so every server entry shows up in the
        // output.
        return "MQProperties(enable=" + this.getEnable() + ", sendMsgTimeoutMillis=" + this.getSendMsgTimeoutMillis() + ", strategy=" + this.getStrategy() + ", consumeThreadMax=" + this.getConsumeThreadMax() + ", datasource=" + this.getDatasource() + ")";
    }
}
