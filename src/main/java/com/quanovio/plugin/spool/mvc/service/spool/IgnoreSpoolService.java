/*
 * Declares how a message's spool context is written as one row of the ignore table.
 */
package com.quanovio.plugin.spool.mvc.service.spool;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

public interface IgnoreSpoolService {
    /**
     * 数据存入忽略表
     * @param spoolContext
     * @return
     */
    int inStorage(SpoolContext spoolContext);
}
