package com.quanovio.plugin.spool.mvc.service.base;

import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;

/**
 * <p>异常的处理</p>
 *
 */
public interface SysExc {

    /**
     * <p>存储一个异常</p>
     */
    int inStorage(SpoolExcBo spoolExcBo, Object... arguments);

}
