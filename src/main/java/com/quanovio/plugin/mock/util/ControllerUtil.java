package com.quanovio.plugin.mock.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单参数工具
 */
public class ControllerUtil {

    private ControllerUtil() {
    }

    /**
     * Turns servlet parameters into a map of each name's first value.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> servletMapConvert(Map<String, String[]> parameterMap) {
        Map<String, V> map = new HashMap<>();
        parameterMap.forEach((key, values) -> map.put(key, (V) (values == null || values.length == 0 ? null : values[0])));
        return map;
    }
}
