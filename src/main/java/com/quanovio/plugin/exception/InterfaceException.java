/*
 * Unchecked exception carrying a public copy of its message text.
 */
package com.quanovio.plugin.exception;

public class InterfaceException extends RuntimeException {
    /**
     * Set only by the two constructors that take a message; stays null for the no-argument and
     * cause-only forms.
     */
    public String message;

    public InterfaceException() {
        super();
    }

    public InterfaceException(String message, Throwable e) {
        super(message,e);
        this.message = message;
    }

    public InterfaceException(String message) {
        super(message);
        this.message = message;
    }

    public InterfaceException(Throwable e) {
        super(e);
    }
}
