package com.quanovio.plugin.common.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * @Description: 对象转换. map and mapList go through JSON, so maps, nested objects and form strings ("12",
 * "2024-01-02 10:00:00", and JSON text such as "[{...}]" in a form parameter) land in typed fields; copy sets the
 * non-null properties of src on dest.
 */
public class BeanMapper {

    private BeanMapper() {
    }

    public static <T> T map(Object src, Class<T> clazz) {
        if (src == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(src instanceof Map ? expand((Map<?, ?>) src) : src), clazz);
    }

    /** a map whose text values holding a JSON object or array are parsed, as form parameters carry them */
    private static JSONObject expand(Map<?, ?> map) {
        JSONObject tree = new JSONObject();
        map.forEach((key, value) -> {
            Object parsed = value;
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        parsed = JSON.parse(text);
                    } catch (RuntimeException notJson) {
                        parsed = value;
                    }
                }
            }
            tree.put(String.valueOf(key), parsed);
        });
        return tree;
    }

    public static <T> List<T> mapList(Object src, Class<T> clazz) {
        if (src == null) {
            return null;
        }
        return JSON.parseArray(JSON.toJSONString(src), clazz);
    }

    public static void copy(Object src, Object dest) {
        if (src == null || dest == null) {
            return;
        }
        BeanUtil.copyProperties(src, dest, CopyOptions.create().ignoreNullValue());
    }
}
