/*
 * Declares the token-refresh operations of the containTokenHPC plugin: running a refresh for all
 * tasks or for one, starting and stopping it, listing tokens with their refresh records, managing
 * single token entries, and checking token lists in and out.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.ContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.portalcommon.model.bo.RspBO;

public interface ContainHpartyCheckService {
	/**
	 * 刷新token
	 * @param reqBO
	 * @return
	 */
	RspBO executeAll(PluginContainHpartyCheckTaskReqBO reqBO);

	/**
	 * 刷新token
	 * @param reqBO
	 * @return
	 */
	RspBO execute(PluginContainHpartyCheckTokenTaskReqBO reqBO);

	/**
	 * 启动
	 * @param reqBO
	 * @return
	 */
	RspBO start(PluginContainHpartyCheckTaskReqBO reqBO);
	
	/**
	 * 停止
	 *
	 * @param reqBO
	 * @return
	 */
	RspBO stop(PluginContainHpartyCheckTaskReqBO reqBO);

	/**
	 * 查询token和刷新记录
	 * @param reqBO
	 * @return
	 */
    RspBO getPluginExtInfoList(PluginContainHpartyCheckTokenReqBO reqBO);

	/**
	 * put, modify and delete each act on one token request and answer with ResponseVO rather than
	 * RspBO.
	 */
	ResponseVO put(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO);

	ResponseVO modify(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO);

	ResponseVO delete(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO);

	/**
	 * checkIn and checkOut both take a token-list request.
	 */
	RspBO checkIn(PluginContainHpartyCheckTokenListTaskReqBO checkInput);

	RspBO checkOut(PluginContainHpartyCheckTokenListTaskReqBO checkInput);
}
