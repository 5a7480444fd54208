/*
 * Fetches rows of org id, org name, pin and password from a remote HTTP endpoint and inserts one
 * token row for each, all under the plugin id of the first scheduled plugin record. doLogic reads
 * that plugin id first and then posts a JSON body. All parsing and inserting happen inside the
 * response callback. Nothing is returned, and failures are only logged.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.bo.rsp.CnncEstoreQryJdPinListRspBO;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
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

/**
 * 从远端拉取京东账号数据并写入token表
 **/
@Component
public class JdHpartyCheckSyncTokenDataHandler {

    private static final Logger log = LogManager.getLogger(JdHpartyCheckSyncTokenDataHandler.class);
    /**
     * Endpoint that the request is posted to; the property jd.token.path overrides the default
     * given in the annotation.
     */
    @Value("${jd.token.path:http://estore.example:18000/portal/estore/noauth/qryJdPinList}")
    private String jdTokenPath;

    @Resource
    private JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;
    @Resource
    private PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;

    public void doLogic() throws Exception {

        List<PluginJdHpartyCheckPO> pluginJdHpartyCheckPOS = pluginJdHpartyCheckMapper.queryAllScheduleTask();

        // The plugin id comes from the first scheduled plugin row; an empty result throws
        // IndexOutOfBoundsException before any HTTP call is made.
        Long pluginId = pluginJdHpartyCheckPOS.get(0).getPluginId();
        Map<String,String> param = new HashMap<>();
        // The request body is always the fixed object {"orgid":"2334"}, serialized to a JSON
        // string.
        param.put("orgid",String.valueOf(2334));


        // The callback's return value is not used here, so every path returns null.
        HttpUtil.doPostJson(jdTokenPath, GsonUtil.toJson(param), (status, data) -> {

            if (status != 200) {
                log.error("初始化同步数据失败");
                return null;
            }
            CnncEstoreQryJdPinListRspBO cnncEstoreQryJdPinListRspBO = GsonUtil.fromJson(data, CnncEstoreQryJdPinListRspBO.class);
            // 响应中包含账号密码，只记录结果标志
            log.info("isSuccess: {}", cnncEstoreQryJdPinListRspBO.isSuccess());


            // A 200 status is not enough on its own; the parsed success flag must also be true
            // before any row is written.
            if (cnncEstoreQryJdPinListRspBO.isSuccess() == false) {
                log.error("初始化同步数据失败");
                return null;
            }
            List<CnncEstoreQryJdPinListRspBO.CnncEstoreJdPinBO> rows = cnncEstoreQryJdPinListRspBO.getData().getRows();
            // Inserts run on a parallel stream, so their order is not defined; every row gets
            // status 1, the current time and the shared plugin id.
            rows.stream().parallel().forEach(s -> {

                JdHpartyCheckTokenPO jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
                jdHpartyCheckTokenPO.setOrgid(s.getOrgId());
                jdHpartyCheckTokenPO.setCompanyName(s.getOrgName());
                jdHpartyCheckTokenPO.setUserName(s.getJdPin());
                jdHpartyCheckTokenPO.setUserPassword(s.getJdPinPassword());
                jdHpartyCheckTokenPO.setCreateTime(new Date());
                jdHpartyCheckTokenPO.setPluginId(pluginId);
                jdHpartyCheckTokenPO.setIsRunning(1);
                jdHpartyCheckTokenMapper.insertSelective(jdHpartyCheckTokenPO);

            });


            return null;
        });

    }
}
