/*
 * Checks that named fields of an object hold values, reading each field by reflection and stopping
 * at the first one that is null or an empty string. A missing or unreadable field and an empty
 * value both raise DycSpoolException with the argument-error message followed by the field name,
 * so callers see which field failed.
 */
package com.quanovio.plugin.spool.utils;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.exception.DycSpoolException;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class ValidBatchUtils {

    /**
     * Fields are checked in the order given, and with no names the call does nothing. A null
     * object throws NullPointerException from getClass before any check.
     */
    public static void isNotEmpty(Object object, String ...params){
        Arrays.stream(params).forEach(param -> {
            try {
                // Fields declared on the object's class or its superclasses are found. An unknown
                // name is reported as an argument error.
                Field declaredField = findField(object.getClass(), param);
                declaredField.setAccessible(true);
                // Spring's isEmpty treats only null and the empty string as empty, so a blank
                // string or a non-string value such as zero passes.
                if(StringUtils.isEmpty(declaredField.get(object))){
                    throw new DycSpoolException(SpoolCodeMsg.APP_ARG_ERROR.getMessage() +":" +param);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new DycSpoolException(SpoolCodeMsg.APP_ARG_ERROR.getMessage() +":" +param);
            }
        });
    }

    /**
     * Turns Spring's null result for an unmatched name into a checked exception, which the
     * caller's catch reports as an argument error.
     */
    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = ReflectionUtils.findField(clazz, name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field;
    }
}
