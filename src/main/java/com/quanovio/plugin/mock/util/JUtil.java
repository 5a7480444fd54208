/*
 * Converts an object to another class, or to a list of it, by writing it as JSON and parsing that
 * text back.
 */
package com.quanovio.plugin.mock.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 转换工具
 */
public class JUtil {

    private JUtil() {
    }

    public static <T> T js(Object obj, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(obj), clazz);
    }

    public static <T> List<T> jsl(Object obj, Class<T> clazz) {
        return JSON.parseArray(JSON.toJSONString(obj), clazz);
    }
}
