package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.MultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.portalcommon.model.bo.RspBO;

/**
 * 多订单核对插件      插件解耦服务- 提供个性化服务，如数据同步等
 **/
public interface MultiHpartyCheckService {

    // //////////////////////////////////定时推送逻辑///////////////////////////

    /**
     * 同步三方限额订单数据
     *
     * @param multiHpartyCheckTaskReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO executeAll(PluginMultiHpartyCheckTaskReqBO multiHpartyCheckTaskReqBO);

    /**
     * Takes a token-level task request. executeAll, start and stop take the plugin-level request
     * instead.
     */
    RspBO execute(PluginMultiHpartyCheckTokenTaskReqBO multiHpartyCheckTokenTaskReqBO);

    /**
     * 定时推送开启
     *
     * @param multiHpartyCheckTaskReqBO 参数 定时推送开启（插件聚合入口）
     * @return statusCode rspMessage data
     */
    RspBO start(PluginMultiHpartyCheckTaskReqBO multiHpartyCheckTaskReqBO);

    /**
     * 定时推送暂停
     *
     * @param multiHpartyCheckTaskReqBO 参数 定时推送暂停（插件聚合入口）
     * @return statusCode rspMessage data
     */
    RspBO stop(PluginMultiHpartyCheckTaskReqBO multiHpartyCheckTaskReqBO);

    // //////////////////////////////////token逻辑///////////////////////////

    /**
     * 获取动态配置信息
     * @param pluginTokenReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO getPluginExtInfoList(PluginMultiHpartyCheckTokenReqBO pluginTokenReqBO);

    /**
     * 新增
     * @param multiHpartyCheckTokenReqBO 参数
     * @return statusCode rspMessage data
     */
    ResponseVO put(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO);

    /**
     * 修改
     * @param multiHpartyCheckTokenReqBO 参数
     * @return statusCode rspMessage data
     */
    ResponseVO modify(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO);

    /**
     * 账号删除
     * @param multiHpartyCheckTokenReqBO 参数
     * @return statusCode rspMessage data
     */
    ResponseVO delete(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO);

    /**
     * 批量同步三方数据
     * @param multiHpartyCheckTokenListTaskReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO checkIn(PluginMultiHpartyCheckTokenListTaskReqBO multiHpartyCheckTokenListTaskReqBO);

    /**
     * 批量更新三方数据
     * @param multiHpartyCheckTokenListTaskReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO checkOut(PluginMultiHpartyCheckTokenListTaskReqBO multiHpartyCheckTokenListTaskReqBO);

}
