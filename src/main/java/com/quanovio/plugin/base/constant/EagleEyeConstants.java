/*
 * Key strings under which a trace ID and a request time are stored.
 */
package com.quanovio.plugin.base.constant;

/**
 * 调用链路使用
 */
public class EagleEyeConstants {

    public static final String TRACE_ID = "traceId";
    public static final String REQUEST_TIME = "requestTime";
}
