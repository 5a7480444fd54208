/*
 * Groups string and integer constants by purpose in nested classes under one interface: field
 * names, String.format templates, comparison operator tokens, marker values, data origin and push
 * way names, status codes, and configuration cache keys. Nested classes of an interface are
 * implicitly public and static, so callers reach values as SpoolConstants.Group.NAME or
 * SpoolConstants.Group.Inner.NAME. Several texts occur in more than one group with different
 * meanings: "GARBAGE" in StaticValue beside a Chinese label in ExecutedResource, and "0" in
 * several places. Callers must pick the group that matches the field they compare.
 */
package com.quanovio.plugin.spool.constant;

public interface SpoolConstants {

    class Base {
        /**
         * A fixed "yyyy-MM-dd" date string rather than a date object, so it stays text until a
         * caller parses it.
         */
        public static final String OWNER_EXPIRATION_TIME = "9999-01-01";

        public static final String INVALID = "invalid";

        /**
         * NO and NORMAL both equal 1, and OFF and STOP both equal 0, so an integer check cannot
         * tell these pairs apart. Only DELETE (2) is distinct.
         */
        public static class Status {
            public static final Integer NO = 1;
            public static final Integer OFF = 0;
            public static final Integer NORMAL = 1;
            public static final Integer STOP = 0;
            public static final Integer DELETE = 2;
        }
    }

    class StaticField {
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        // 拉取内容
        public static final String DATA = "data";
        // name
        public static final String NAME = "name";
        // status
        public static final String STATUS = "status";
        // label
        public static final String LABEL = "label";
        // value
        public static final String VALUE = "value";
        // id
        public static final String ID = "id";
        // time
        public static final String TIME = "time";
        // timeCost
        public static final String TIME_COST = "timeCost";
        // checkId
        public static final String CHECK_ID = "checkId";
        // hsn
        public static final String HSN = "hsn";
        // type
        public static final String TYPE = "type";
        // rspData
        public static final String RSP_DATA = "rspData";
        // exc
        public static final String EXC = "exc";
    }

    class StaticFormat {
        // 对外类型统一前缀
        public static final String EXTERIOR_TYPE_MQ_CONSUMER = "exteriorType%sMqConsumer";
        public static final String EXTERIOR_TYPE_MQ_PRODUCER = "exteriorType%sMqProducer";
        public static final String EXTERIOR_TYPE_MQ_MESSAGE_CONFIG = "exteriorType%sMqMessageConfig";

        // 类型式统一前缀
        public static final String SPOOL_TO_MALL_TOPIC = "DYC_SPOOL_TO_MALL_%s_TOPIC";
        public static final String SPOOL_TO_MALL_TAG = "DYC_SPOOL_TO_MALL_%s_TAG";
        /**
         * PID and CID have no %s slot, so they are used as they stand and are the same for every
         * type.
         */
        public static final String SPOOL_TO_MALL_PID = "DYC_SPOOL_TO_MALL_PID";
        public static final String SPOOL_TO_MALL_CID = "DYC_SPOOL_TO_MALL_CID";
        public static final String SPOOL_TO_MALL_GID = "DYC_SPOOL_TO_MALL_%s_GID";

        // taskId缓存
        public static final String SPOOL_TASK_ID_COUNT = "Spool_TaskId_%s_Count";
        public static final String SPOOL_TASK_ID_TIME = "Spool_TaskId_%s_Time";
    }

    class Producer {
        /**
         * A comma-separated list of type codes; splitting it on SpecialChar.COMMA yields "5" and
         * "101".
         */
        public static final String DEFAULT_TYPES = "5,101";
        public static final String DEFAULT_STRATEGY = "mq";
        public static final String DEFAULT = "Default";
    }

    /**
     * Operators are kept as string tokens, so matching is an exact string comparison. NOT_IN
     * contains a space, and REGEXP is the word "reg", not a symbol.
     */
    class Operation {
        // 等于
        public static final String EQUAL = "==";
        // 不等
        public static final String NOT_EQUAL = "!=";
        // 大于
        public static final String GREATER_THAN = ">";
        // 小于
        public static final String LESS_THAN = "<";
        // 包含
        public static final String IN = "in";
        // 不包含
        public static final String NOT_IN = "not in";
        // 正则
        public static final String REGEXP = "reg";
    }

    class StaticValue {
        /**
         * This is the four-letter text "null", which can be compared with string data; it is not a
         * Java null reference.
         */
        public static final String NULL = "null";

        public static final String GARBAGE = "GARBAGE";
        public static final String RECHECKING = "RECHECKING";
        // 稍后确认
        public static final String AFTER_JUDGE = "JUDGMENT";
        // 虚拟推送
        public static final String MOCK = "MOCK";
    }

    /**
     * CHANNEL "|" is also the separator inside every SysDic key text, such as
     * "DELAY_TIME|EXPIRE_CACHE". Because "|" is a regex metacharacter, it has to be quoted before
     * being passed to String.split.
     */
    class SpecialChar {
        // 下划线
        public static final String UNDERLINE = "_";
        // 管道符
        public static final String CHANNEL = "|";
        // 逗号
        public static final String COMMA = ",";
        // 匹配所有
        public static final String MATCH_ALL = "*";
        // 占位符
        public static final String PLACEHOLDER = "#_#";
    }

    /**
     * The values are Chinese display labels for configuration kinds, unlike the identifier-style
     * strings in the other groups.
     */
    class ExecutedResource {
        // 垃圾数据配置
        public static final String GARBAGE = "垃圾数据判断配置";
        // 重复数据配置
        public static final String RECHECKING = "重复数据判断配置";
        // 关联数据配置
        public static final String BUSINESS = "关联数据判断配置";
        // 二次触发定时配置
        public static final String PUSH_RETRY = "二次触发定时配置";
        // 关联数据判断触发定时配置
        public static final String BUSINESS_RETRY = "关联数据判断触发定时配置";
        // 供应商组配置
        public static final String MSG_GROUP = "供应商组配置";
        // 供应商HSN配置
        public static final String MSG_GROUP_HSN = "供应商HSN配置";
        // 供应商消息类型配置
        public static final String MSG_GROUP_TYPE = "供应商消息类型配置";
    }

    /**
     * These are method-name strings. Each one pairs by prefix-free name with an ExecutedResource
     * label: garbage, rechecking and business.
     */
    class ExecutedMethod {
        public static final String MSG_GARBAGE = "msgGarbage";
        public static final String MSG_RECHECKING = "msgRechecking";
        public static final String MSG_BUSINESS = "msgBusiness";
    }

    class DataOrigin {
        // 主动推送
        public static final String ACTIVE_PUSH = "ACTIVE_PUSH";
        // 供应商推送
        public static final String SUPPLIER = "SUPPLIER";
        // 供应商批量推送
        public static final String SUPPLIER_BATCH = "SUPPLIER_BATCH";
        // 异常数据推送
        public static final String ABNORMAL = "ABNORMAL";
        // 被忽略的数据
        public static final String IGNORE = "IGNORE";
    }

    class PushWay {
        // 回执
        public static final String RECEIPT = "RECEIPT";
        // 同步推送
        public static final String SYNC = "SYNC";
        // 异步推送
        public static final String ASYNC = "ASYNC";
    }

    /**
     * A multi-character separator for joining values into one association string; it is long so
     * that it is unlikely to appear inside the joined parts.
     */
    class ASSOCIATION {
        public static final String SEPARATOR = "0>_<0";
    }

    /**
     * Top-level data codes are strings "0", "1" and "2". NormalType subdivides the "0" case, so a
     * record needs both levels to be fully classified.
     */
    class SpoolCode {
        // 正常数据编码
        public static final String NORMAL = "0";
        // 异常数据编码
        public static final String ABNORMAL = "1";
        // 可忽略数据编码
        public static final String IGNORE = "2";

        public static class NormalType {
            // 完全正确数据
            public static final String NORMAL_DATA = "0";
            // 带异常基础轮次数据
            public static final String NORMAL_EX_DATA = "1";
        }
    }

    // 缓存key
    class SysDic {
        // DELAY_TIME
        public static class DELAY_TIME {
            // 排障平台缓存时间
            public static final String EXPIRE_CACHE = "DELAY_TIME|EXPIRE_CACHE";
        }

        // STATUS_SWITCH
        public static class STATUS_SWITCH {
            // 调用信息是否打印开关
            public static final String ON = "STATUS_SWITCH|ON";
            // 调用信息是否打印关闭
            public static final String OFF = "STATUS_SWITCH|OFF";
        }

        // IS_SUNNING
        public static class IS_SUNNING {
            // 数据拉取开关
            public static final String ON = "IS_SUNNING|ON";
            // 数据拉取关闭
            public static final String OFF = "IS_SUNNING|OFF";
        }

        // EXECUTOR
        public static class EXECUTOR {
            // 最大线程数
            public static final String MAXIMUM_POOL_SIZE = "EXECUTOR|MAXIMUM_POOL_SIZE";
            // 生命周期
            public static final String KEEP_ALIVE_TIME = "EXECUTOR|KEEP_ALIVE_TIME";
            // 队列大小
            public static final String QUEUE_CAPACITY = "EXECUTOR|QUEUE_CAPACITY";
        }

        // ESB
        public static class ESB {
            // 基础参数
            public static final String BASE_PARAM = "ESB|BASE_PARAM";
        }

        // LIMIT
        public static class LIMIT {
            // 重试等待数据数量
            public static final String SCOPE_SIZE = "LIMIT|SCOPE_SIZE";
            /**
             * Unlike the other SysDic entries, which are "GROUP|NAME" lookup keys, RETRY_SIZE is
             * an Integer value of 100 used directly.
             */
            public static final Integer RETRY_SIZE = 100;
        }

        // XXLJOB
        public static class XXLJOB {
            // 定时接口用户名
            public static final String AUTHOR = "XXLJOB|AUTHOR";
            // 定时接口基础地址
            public static final String BASE_URL = "XXLJOB|BASE_URL";
            // 定时查询接口
            public static final String SELECT_URL = "XXLJOB|SELECT_URL";
            // 定时查询参数字典
            public static final String SELECT_MAP = "XXLJOB|SELECT_MAP";
            // 定时删除接口
            public static final String DELETE_URL = "XXLJOB|DELETE_URL";
            // 定时添加接口
            public static final String ADD_URL = "XXLJOB|ADD_URL";
            // 定时添加参数字典
            public static final String ADD_MAP = "XXLJOB|ADD_MAP";
            // http参数
            public static final String HTTP_PARAM = "XXLJOB|HTTP_PARAM";
        }

        // CONFIG
        public static class CONFIG {
            // 数据回流HSN
            public static final String PUSH_HSNS = "CONFIG|spool.push.hsns";
        }
    }
}
