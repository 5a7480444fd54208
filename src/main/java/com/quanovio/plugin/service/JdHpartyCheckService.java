/*
 * Contract for the check plugin's scheduled work and token operations. It covers running,
 * triggering, starting and stopping the scheduled task, and listing plugin configuration. It also
 * covers single-token put, modify and delete calls and batch check-in and check-out over a token
 * list.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.JdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.portalcommon.model.bo.RspBO;

/**
 * Results are split by kind: scheduler, configuration and batch operations return the portal-wide
 * RspBO, while the single-token put, modify and delete return ResponseVO.
 */
public interface JdHpartyCheckService {
    /**
     * 执行定时任务
     * @param pluginJdHpartyCheckReqBO 请求参数
     * @return 执行结果
     */
    RspBO executeAll(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckReqBO);

    /**
     * 触发定时任务
     * @param pluginHpartyCheckTokenTaskReqBO 请求参数
     * @return 执行结果
     */
    RspBO execute(PluginJdHpartyCheckTokenTaskReqBO pluginHpartyCheckTokenTaskReqBO);

    /**
     * 启动定时任务
     */
    RspBO start(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO);

    /**
     * 暂停定时任务
     */
    RspBO stop(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO);

    /**
     * 获取插件配置信息
     */
    RspBO getPluginExtInfoList(PluginJdHpartyCheckTokenReqBO pluginJdHpartyCheckTokenReqBo);

    /**
     * put方法
     */
    ResponseVO put(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBo);

    /**
     * post方法
     */
    ResponseVO modify(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBo);

    /**
     * delete方法
     */
    ResponseVO delete(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBo);

    /**
     * 批量put方法
     */
    RspBO checkIn(PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenListTaskReqBo);

    /**
     * 批量delete方法
     */
    RspBO checkOut(PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenListTaskReqBo);
}
