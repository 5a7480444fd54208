/*
 * Holds the fixed names that the client idempotency code shares: request header names, cache key
 * prefixes, and two enums, one for the state of an idempotent record and one for error codes. Each
 * enum constant pairs a code with a Chinese description. Each cache prefix ends with a colon,
 * which keeps whatever is appended to it separate from the namespace.
 */
package com.quanovio.plugin.idempotent.client.constant;

/**
 * 客户端幂等性常量定义
 */
public class IdempotentConstants {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * members and nested enums.
     */
    private IdempotentConstants() {}

    /**
     * 请求头中的幂等键
     */
    public static final String HEADER_IDEMPOTENCY_KEY = "X-Idempotency-Key";

    /**
     * 请求头中的业务类型
     */
    public static final String HEADER_BIZ_TYPE = "X-Biz-Type";

    /**
     * 请求头中的幂等存储元数据
     */
    public static final String HEADER_IDEMPOTENT_META = "X-Idempotent-Meta";

    /**
     * 客户端幂等缓存前缀
     */
    public static final String CACHE_PREFIX_IDEMPOTENT = "idem:client:";

    /**
     * 客户端幂等缓存前缀（幂等处理中）
     */
    public static final String CACHE_PREFIX_PROCESSING = "idem:processing:";

    /**
     * 客户端重复调用缓存前缀
     */
    public static final String CACHE_PREFIX_DUPLICATE = "dup:client:";

    /**
     * 客户端滥用防护缓存前缀
     */
    public static final String CACHE_PREFIX_ABUSE = "abuse:client:";

    /**
     * 幂等状态枚举
     */
    public enum Status {
        /**
         * 处理中
         */
        PROCESSING(0, "处理中"),

        /**
         * 成功
         */
        SUCCESS(1, "成功"),

        /**
         * 失败
         */
        FAILED(2, "失败"),

        /**
         * 重试中
         */
        RETRYING(3, "重试中"),

        /**
         * 终态失败
         */
        TERMINAL_FAILED(4, "终态失败");

        /**
         * An explicit code rather than ordinal(), so reordering or inserting constants keeps
         * stored numbers stable; at present 0 to 4 follow the declaration order.
         */
        private final int code;
        private final String desc;

        Status(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the readable Chinese label, for example "处理中" for PROCESSING with code 0.
         */
        public String getDesc() {
            return desc;
        }
    }

    /**
     * 错误码枚举
     */
    public enum ErrorCode {
        /**
         * 处理成功
         */
        SUCCESS("200", "成功"),

        /**
         * 正在处理中
         */
        PROCESSING("IDEM_PROCESSING", "请求正在处理中"),

        /**
         * 并发冲突
         */
        CONFLICT("IDEM_CONFLICT", "请求并发冲突"),

        /**
         * 不可重试
         */
        FAILED_NOT_RETRY("IDEM_FAILED_NOT_RETRY", "业务处理失败且不可重试"),

        /**
         * 超过最大重试次数
         */
        RETRY_EXCEEDED("IDEM_RETRY_EXCEEDED", "超过最大重试次数"),

        /**
         * 滥用防护拒绝
         */
        ABUSE_REJECTED("IDEM_ABUSE_REJECTED", "请求频率超限，已被拦截"),

        /**
         * 重复请求拒绝
         */
        DUPLICATE_REJECTED("IDEM_DUPLICATE_REJECTED", "重复请求已被拦截");

        /**
         * Codes are strings: SUCCESS uses "200" while the other constants use IDEM_-prefixed
         * names, so callers must compare them as text, not as numbers.
         */
        private final String code;
        private final String desc;

        ErrorCode(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returns the Chinese message for the code, such as "请求正在处理中" for IDEM_PROCESSING.
         */
        public String getDesc() {
            return desc;
        }
    }
}
