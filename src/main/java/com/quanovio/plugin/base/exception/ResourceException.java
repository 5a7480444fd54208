/*
 * Unchecked exception that carries a message code alongside the message, read back through
 * getMsgCode.
 */
package com.quanovio.plugin.base.exception;

/**
 * @Description: 带错误码的资源异常
 */
public class ResourceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String msgCode;

    public ResourceException(String msgCode, String msg) {
        super(msg);
        this.msgCode = msgCode;
    }

    public String getMsgCode() {
        return msgCode;
    }
}
