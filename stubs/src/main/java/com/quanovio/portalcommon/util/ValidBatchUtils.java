package com.quanovio.portalcommon.util;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.constant.CodeMsg;

import java.lang.reflect.Field;

import org.springframework.util.ObjectUtils;

/**
 * Stand-in for the portal library's required-field check: each named field declared on the
 * object's class must be neither null nor empty, else ZTBusinessException naming it; names the
 * class does not declare are skipped.
 */
public class ValidBatchUtils {

    public static void isNotEmpty(Object object, String... params) {
        for (String param : params) {
            Field field;
            try {
                field = object.getClass().getDeclaredField(param);
                field.setAccessible(true);
                if (ObjectUtils.isEmpty(field.get(object))) {
                    throw new ZTBusinessException(CodeMsg.APP_ARG_ERROR.getMessage() + ":" + param);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not a field of this object: nothing to check
            }
        }
    }
}
