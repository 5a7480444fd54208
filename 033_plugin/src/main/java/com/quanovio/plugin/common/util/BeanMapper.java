package com.quanovio.plugin.common.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * @Description: 对象转换. map and mapList go through JSON, so maps, nested objects and form strings ("12",
 * "2024-01-02 10:00:00") land in typed fields; copy sets the non-null properties of src on dest.
 */
public class BeanMapper {

    private BeanMapper() {
    }

    public static <T> T map(Object src, Class<T> clazz) {
        if (src == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(src), clazz);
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
