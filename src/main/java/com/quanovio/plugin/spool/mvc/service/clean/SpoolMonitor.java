/*
 * Service contract for two spool maintenance jobs, each of which reports its outcome as a string
 * message wrapped in SpoolRspBo.
 */
package com.quanovio.plugin.spool.mvc.service.clean;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

public interface SpoolMonitor {
    /**
     * 正常消息池异常数据归档
     */
    SpoolRspBo<String> spoolNormalToExceptionDataArchive();

    /**
     * 检测周限未执行数据处理扫描工作。
     */
    SpoolRspBo<String> checkSpoolWeek();
}
