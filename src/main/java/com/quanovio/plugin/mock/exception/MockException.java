package com.quanovio.plugin.mock.exception;

/**
 * Unchecked base exception, extended by the two other mock exceptions, that carries only a
 * message.
 */
public class MockException extends RuntimeException {
    public MockException(String msg) {
        super(msg);
    }
}
