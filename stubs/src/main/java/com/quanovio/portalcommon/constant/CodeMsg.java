package com.quanovio.portalcommon.constant;

/**
 * Stand-in for the portal library's message codes; fillArgs gives a copy with the arguments
 * formatted into the message.
 */
public class CodeMsg {

    public static final CodeMsg QUERY_COND_EMPTY = new CodeMsg("2001", "查询条件不能为空");
    public static final CodeMsg APP_ARG_ERROR = new CodeMsg("2002", "参数错误");
    public static final CodeMsg SYNC_ERROR = new CodeMsg("2003", "同步模块错误:%s");

    private final String code;

    private final String message;

    public CodeMsg(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public CodeMsg fillArgs(Object... args) {
        return new CodeMsg(code, String.format(message, args));
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
