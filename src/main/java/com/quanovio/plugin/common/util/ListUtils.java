package com.quanovio.plugin.common.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ListUtils {

    /**
     * Copies each element's like-named properties into a new T; the result is a new, modifiable list.
     */
    public static <T> List<T> copyListProperties(List<?> sources, Class<T> targetClass) {
        List<T> targets = new ArrayList<>();
        for (Object source : sources) {
            T target = BeanUtils.instantiateClass(targetClass);
            BeanUtils.copyProperties(source, target);
            targets.add(target);
        }
        return targets;
    }
}
