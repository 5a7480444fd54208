/*
 * Checks by reflection that named fields of an object are neither null nor empty, and throws on
 * the first empty one with that field's name appended.
 */
package com.quanovio.plugin.spool.utils;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.exception.DycSpoolException;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.springframework.util.StringUtils;

public class ValidBatchUtils {

    public static void isNotEmpty(Object object, String ...params){
        Arrays.stream(params).forEach(param -> {
            try {
                // Only fields declared on the object's own runtime class are found, not inherited
                // ones; an unknown name just prints a stack trace and checking continues.
                Field declaredField = object.getClass().getDeclaredField(param);
                declaredField.setAccessible(true);
                if(StringUtils.isEmpty(declaredField.get(object))){
                    throw new DycSpoolException(SpoolCodeMsg.APP_ARG_ERROR.getMessage() +":" +param);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }
}
