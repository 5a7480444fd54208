package com.quanovio.plugin.spool.mvc.service.retry;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;

/**
 * <p>Title : AbilityRetryService </p>
 * <p>Description: 重试功能平台对外提供的能力入口 <p>
 */
public interface AbilityRetryService {
    /**
     * 开启定时任务
     */
    Boolean startJob(SpoolContext spoolContext);

    /**
     * 关闭定时任务
     */
    Boolean closeJob(SpoolContext spoolContext);

    /**
     * 重启启动正常池job
     */
    Boolean normalAddJob(SpoolNormalPo spoolNormalPo);

    /**
     * 重启启动异常池job
     */
    Boolean abnormalAddJob(SpoolAbnormalPo spoolAbnormalPo);

    /**
     * 忽略池重新流转
     */
    Boolean ignoreRecirculation(SpoolIgnorePo spoolIgnorePo);
}
