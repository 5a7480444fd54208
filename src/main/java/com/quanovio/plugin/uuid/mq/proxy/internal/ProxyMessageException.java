/*
 * Runtime exception that keeps a message and its underlying cause, so callers are not forced to
 * declare it.
 */
package com.quanovio.plugin.uuid.mq.proxy.internal;

/**
 * 异常返回类
 **/
public class ProxyMessageException extends RuntimeException {

    /**
     * 构造函数
     *
     * @param message
     * @param e
     */
    public ProxyMessageException(String message, Throwable e) {
        super(message, e);
    }

    private static final long serialVersionUID = -7955044966043287412L;
}
