/*
 * Builds responses as a HashMap, so they serialize as plain JSON objects. Every static factory
 * funnels into the four-argument constructor, with default codes taken from SUCCESS_CODE and
 * ERROR_CODE.
 */
package com.quanovio.plugin.mock.constant;

import java.util.HashMap;

/**
 * 模拟接口的统一响应: code ("0000" 成功), msg, data and success.
 */
public class AjaxResult extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static final String CODE_TAG = "code";

    public static final String MSG_TAG = "msg";

    public static final String DATA_TAG = "data";

    public static final String SUCCESS_TAG = "success";

    private static final String SUCCESS_CODE = "0000";

    private static final String ERROR_CODE = "9999";

    public AjaxResult() {
    }

    public AjaxResult(String code, String msg, Object data, boolean success) {
        super.put(CODE_TAG, code);
        super.put(MSG_TAG, msg);
        // A null data leaves the data key out entirely rather than storing null.
        if (data != null) {
            super.put(DATA_TAG, data);
        }
        super.put(SUCCESS_TAG, success);
    }

    public static AjaxResult success() {
        return success("操作成功");
    }

    public static AjaxResult success(Object data) {
        return success("操作成功", data);
    }

    /**
     * A lone String binds here, not to success(Object): success("done") sets msg to done and adds
     * no data key.
     */
    public static AjaxResult success(String msg) {
        return success(msg, null, SUCCESS_CODE);
    }

    public static AjaxResult success(String msg, Object data) {
        return success(msg, data, SUCCESS_CODE);
    }

    public static AjaxResult success(String msg, Object data, String code) {
        return new AjaxResult(code, msg, data, true);
    }

    public static AjaxResult error() {
        return error("操作失败");
    }

    public static AjaxResult error(String msg) {
        return error(msg, null, ERROR_CODE);
    }

    /**
     * Two String arguments pick this overload over error(String, Object). For example, error("E1",
     * "bad") sets code E1 and msg bad, so text meant as data needs a cast to Object.
     */
    public static AjaxResult error(String code, String msg) {
        return error(msg, null, code);
    }

    public static AjaxResult error(String msg, Object data) {
        return error(msg, data, ERROR_CODE);
    }

    public static AjaxResult error(String msg, Object data, String code) {
        return new AjaxResult(code, msg, data, false);
    }

    /**
     * Returns this instead of the previous value, so puts can be chained.
     */
    @Override
    public AjaxResult put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
