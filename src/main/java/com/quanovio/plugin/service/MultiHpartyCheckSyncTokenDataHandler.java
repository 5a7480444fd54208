/*
 * Seeds the plugin's token table from a remote account list. It takes the pluginId of the first
 * row from queryAllScheduleTask and posts a fixed orgId to the configured tokenPath. On a
 * successful reply it inserts one token row per returned account, with its org id, company name,
 * user name and password, under that pluginId.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.bo.rsp.CnncEstoreQryMultiPinListRspBO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MultiHpartyCheckSyncTokenDataHandler {
    private static final Logger log = LogManager.getLogger(MultiHpartyCheckSyncTokenDataHandler.class);

    /**
     * Set through the jd.token.path property; the value after the colon is used when that property
     * is unset.
     */
    @Value("${jd.token.path:http://estore.example:18000/estore/noauth/qryJdPinList}")
    private String tokenPath;
    @Resource
    private MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;
    @Resource
    private PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    /**
     * 从远程接口拉取账号信息，并写入插件的token表中
     */
    public void doLogic() throws Exception {
        // An empty result makes the get(0) below throw IndexOutOfBoundsException before any
        // request is sent.
        List<PluginMultiHpartyCheckPO> pluginMultiHpartyCheckPOS = pluginMultiHpartyCheckMapper.queryAllScheduleTask();
        // 只取第一个插件实例
        Long pluginId = pluginMultiHpartyCheckPOS.get(0).getPluginId();

        Map param = new HashMap();
        param.put("orgId", "2334");

        // The callback always returns null. On a non-200 status or a body reporting failure it
        // logs and records the failure, and doLogic then throws with nothing inserted.
        final boolean[] failed = {false};
        HttpUtil.doPostJson(tokenPath, GsonUtil.toJson(param), (status, data) -> {
            if (status != 200) {
                log.error("初始化同步数据失败");
                failed[0] = true;
                return null;
            }
            // status == 200
            CnncEstoreQryMultiPinListRspBO cnncEstoreQryMultiPinListRspBO = GsonUtil.fromJson(data, CnncEstoreQryMultiPinListRspBO.class);
            log.info(cnncEstoreQryMultiPinListRspBO.toString());
            if (!cnncEstoreQryMultiPinListRspBO.isSuccess()) {
                log.error("初始化同步数据失败");
                failed[0] = true;
                return null;
            }

            List<CnncEstoreQryMultiPinListRspBO.CnncEstoreMultiPinBO> rows = cnncEstoreQryMultiPinListRspBO.getData().getRows();
            // The parallel stream runs the inserts concurrently on the common fork-join pool, so
            // rows are not written in response order and each insert is a separate mapper call.
            rows.stream().parallel().forEach(s -> {
                MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
                multiHpartyCheckTokenPO.setOrgId(s.getOrgId());
                multiHpartyCheckTokenPO.setCompanyName(s.getOrgName());
                multiHpartyCheckTokenPO.setUserName(s.getPin());
                multiHpartyCheckTokenPO.setUserPassword(s.getPinPassword());
                multiHpartyCheckTokenPO.setCreateTime(new Date());
                // Every inserted row gets the same pluginId, read before the request.
                multiHpartyCheckTokenPO.setPluginId(pluginId);
                multiHpartyCheckTokenMapper.insertSelective(multiHpartyCheckTokenPO);
            });
            return null;
        });
        if (failed[0]) {
            throw new Exception("初始化同步数据失败");
        }
    }
}
