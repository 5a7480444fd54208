package com.quanovio.plugin.spool.mvc.service.base;

import java.util.List;

/**
 * <p>dic的处理</p>
 *
 */
public interface SysDic {

    /**
     * <p>获取一个dic</p>
     */
    <T> T get(String key, Class<T> tClass);

    /**
     * <p>获取全部</p>
     */
    <T> List<T> gets(String key, Class<T> tClass);

}
