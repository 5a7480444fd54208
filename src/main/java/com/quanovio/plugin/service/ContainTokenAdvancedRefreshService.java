package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.ContainTokenAdvancedRefreshReqBo;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ContainTokenAdvancedRefreshRspBo;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.RspBO;

/**
 * 高级刷新任务service
 *
 */
public interface ContainTokenAdvancedRefreshService {

    /**
     * 获取高级刷新信息
     */
    RspBO<ContainTokenAdvancedRefreshRspBo> getAdvancedInfo(PluginReqBO reqBO);

    /**
     * 更新高级刷新信息
     */
    RspBO updateAdvancedInfo(ContainTokenAdvancedRefreshReqBo reqBo);

    /**
     * 执行高级刷新
     */
    RspBO execute(PluginContainHpartyCheckTaskReqBO reqBO);

    /**
     * 启动高级刷新
     */
    RspBO start(PluginContainHpartyCheckTaskReqBO reqBO);

    /**
     * 停止高级刷新
     */
    RspBO stop(PluginContainHpartyCheckTaskReqBO reqBO);
}
