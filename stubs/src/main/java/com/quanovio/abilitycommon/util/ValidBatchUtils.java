package com.quanovio.abilitycommon.util;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;

import java.lang.reflect.Field;

import org.springframework.util.ObjectUtils;

/**
 * Stand-in for the gateway library's required-field check: each named field declared on the
 * object's class must be neither null nor empty, else AbilityException naming it; names the class
 * does not declare are skipped.
 */
public class ValidBatchUtils {

    public static void isNotEmpty(Object object, String... params) {
        for (String param : params) {
            try {
                Field field = object.getClass().getDeclaredField(param);
                field.setAccessible(true);
                if (ObjectUtils.isEmpty(field.get(object))) {
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":参数为空:" + param));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not a field of this object: nothing to check
            }
        }
    }
}
