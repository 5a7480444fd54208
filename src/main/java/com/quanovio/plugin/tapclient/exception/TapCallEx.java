package com.quanovio.plugin.tapclient.exception;

/**
 * TAP调用异常: the answer's RESP_CODE (or 9999 for a failed call) and its description.
 */
public class TapCallEx extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public TapCallEx(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
