/*
 * Copies same-named properties between objects through Hutool BeanUtil, for single objects and for
 * lists.
 */
package com.quanovio.plugin.spool.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同名属性的对象拷贝
 */
public final class BeanMapper {

    private BeanMapper() {
    }

    public static <T> T map(Object source, Class<T> targetClass) {
        // A null source maps to null instead of an empty target instance.
        return source == null ? null : BeanUtil.copyProperties(source, targetClass);
    }

    /**
     * A null list gives an empty list. Null elements become null entries, so the output has the
     * same size and order as the input.
     */
    public static <T> List<T> mapList(List<?> sourceList, Class<T> targetClass) {
        List<T> list = new ArrayList<>();
        if (sourceList != null) {
            sourceList.forEach(source -> list.add(map(source, targetClass)));
        }
        return list;
    }

    public static void copy(Object source, Object target) {
        BeanUtil.copyProperties(source, target);
    }
}
