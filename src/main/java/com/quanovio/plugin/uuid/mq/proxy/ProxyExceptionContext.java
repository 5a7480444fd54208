/*
 * Wraps a single Throwable so that an asynchronous send failure can be handed to a
 * ProxySendCallback as one serializable object.
 */
package com.quanovio.plugin.uuid.mq.proxy;

import java.io.Serializable;

/**
 * 类功能描述：
 * 异常上下文
 */
public class ProxyExceptionContext implements Serializable {

    // serialVersionUID
    private static final long serialVersionUID = -4727959179678523730L;

    /**
     * The error is fixed at construction and may be null.
     */
    private final Throwable error;

    // constructor

    public ProxyExceptionContext(Throwable error) {
        this.error = error;
    }

    // getter

    public Throwable getError() {
        return error;
    }
}
