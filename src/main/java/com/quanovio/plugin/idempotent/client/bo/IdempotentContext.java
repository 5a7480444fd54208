/*
 * Carries per-request idempotency data, namely the key, business type, request id, replay flag,
 * status and free-form extras, with Lombok generating the accessors. A ThreadLocal holder lets
 * code on the same thread reach the current instance through static methods. A value set with
 * setContext stays bound to the thread until clearContext removes it, and the static getters
 * return null when nothing is bound.
 */
package com.quanovio.plugin.idempotent.client.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 幂等上下文信息
 *
 */
@Data
public class IdempotentContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 幂等键
     */
    private String idempotencyKey;

    /**
     * 业务类型
     */
    private String bizType;

    /**
     * 请求ID
     */
    private String requestId;

    /**
     * 是否为重放请求
     * true表示之前已处理过,当前请求直接返回结果
     */
    private boolean replay;

    /**
     * 业务处理结果状态
     */
    private String status;

    /**
     * 扩展参数
     * 业务方可以存储一些自定义信息
     */
    private Map<String, Object> extParams = new HashMap<>();

    /**
     * 添加扩展参数
     *
     * @param key   参数键
     * @param value 参数值
     */
    public void putExtParam(String key, Object value) {
        // Recreates the map if a setter has replaced it with null, so a put never fails on a null
        // map.
        if (extParams == null) {
            extParams = new HashMap<>();
        }
        extParams.put(key, value);
    }

    /**
     * 获取扩展参数
     *
     * @param key 参数键
     * @param <T> 参数类型
     * @return 参数值
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtParam(String key) {
        // Returns null for an absent key or a null map; the cast is unchecked, so a wrong T shows
        // up as a ClassCastException where the caller assigns the value.
        if (extParams == null) {
            return null;
        }
        return (T) extParams.get(key);
    }

    // ========== ThreadLocal相关方法 ==========

private static final ThreadLocal<IdempotentContext> CONTEXT_HOLDER = new ThreadLocal<>();

    /**
     * 设置上下文到ThreadLocal
     *
     * @param context 幂等上下文
     */
    public static void setContext(IdempotentContext context) {
        // Binds the context to the calling thread only; any other thread, including one running an
        // async task, sees its own value.
        CONTEXT_HOLDER.set(context);
    }

    /**
     * 从ThreadLocal获取上下文
     *
     * @return 幂等上下文,可能为null
     */
    public static IdempotentContext getContext() {
        return CONTEXT_HOLDER.get();
    }

    /**
     * 清除ThreadLocal中的上下文
     */
    public static void clearContext() {
        // A pooled thread keeps the last bound context until this method runs, so each setContext
        // needs a matching clear.
        CONTEXT_HOLDER.remove();
    }

    /**
     * 获取幂等键(从ThreadLocal)
     *
     * @return 幂等键
     */
    public static String getIdempotencyKey() {
        IdempotentContext context = getContext();
        // Reads the field directly and returns null when no context is bound or when the key was
        // never set.
        return context != null ? context.idempotencyKey : null;
    }

    /**
     * 获取业务类型(从ThreadLocal)
     *
     * @return 业务类型
     */
    public static String getBizType() {
        IdempotentContext context = getContext();
        return context != null ? context.bizType : null;
    }

}
