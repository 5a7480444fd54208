package com.zenronix.opermanage.tools;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseTool {

    /**
     * Renames the under_score keys of a map, or of each map in a collection, to camelCase, in place.
     */
    @SuppressWarnings("unchecked")
    public static void underlineToCamelhump(Object obj) {
        if (obj instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) obj;
            Map<Object, Object> renamed = new LinkedHashMap<>();
            map.forEach((k, v) -> renamed.put(k instanceof String ? StrUtil.toCamelCase((String) k) : k, v));
            map.clear();
            map.putAll(renamed);
        } else if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(BaseTool::underlineToCamelhump);
        }
    }

    /**
     * Turns the number values of a map, or of each map in a collection, into text, in place (long ids stay exact in
     * JavaScript).
     */
    @SuppressWarnings("unchecked")
    public static void parseNumberToString(Object obj) {
        if (obj instanceof Map) {
            ((Map<Object, Object>) obj).replaceAll((k, v) -> v instanceof Number ? v.toString() : v);
        } else if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(BaseTool::parseNumberToString);
        }
    }

    /** a new unique id (snowflake) */
    public static long sequenceId() {
        return IdUtil.getSnowflakeNextId();
    }
}
