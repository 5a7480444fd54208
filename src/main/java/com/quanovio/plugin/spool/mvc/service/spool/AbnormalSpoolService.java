package com.quanovio.plugin.spool.mvc.service.spool;

import com.quanovio.plugin.spool.mvc.model.bo.AbnormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

/**
 * Abnormal table lifecycle: insert a failed message, update its exec count and error reason,
 * delete by id.
 */
public interface AbnormalSpoolService {
    /**
     * 将数据存入异常表
     * @param abnormalStorageBo
     * @return
     */
    int inStorage(AbnormalStorageBo abnormalStorageBo);

    /**
     * 对异常表中的数据进行执行次数的更新
     * @param abnormalStorageBo
     * @return
     */
    int inStorageUpdate(AbnormalStorageBo abnormalStorageBo);

    /**
     * 删除异常表中数据
     * @param spoolContext
     * @param abnormalId
     * @return
     */
    int delete(SpoolContext spoolContext, String abnormalId);
}
