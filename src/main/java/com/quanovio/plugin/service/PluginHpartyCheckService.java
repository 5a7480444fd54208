/*
 * Declares the service operations for hpartyCheck plugin extension data: modifying it, reading its
 * info, executing it and querying a curl, each taking PluginHpartyCheckReqBO and answering with
 * RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginHpartyCheckRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

public interface PluginHpartyCheckService {
    RspBO<String> modPluginExt(PluginHpartyCheckReqBO pluginHpartyCheckReqBO);

    RspBO<PluginHpartyCheckRspBO> pluginExtInfo(PluginHpartyCheckReqBO pluginHpartyCheckReqBO);

    RspBO<Boolean> execute(PluginHpartyCheckReqBO pluginHpartyCheckReqBO);

    RspBO queryCurl(PluginHpartyCheckReqBO reqBO);
}
