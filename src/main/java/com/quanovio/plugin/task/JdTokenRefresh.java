/*
 * Runs one plugin's JD token refresh in the background. doRefresh stamps a start time, then on the
 * common async pool loads the plugin's check record. Only if its region's attend status is true
 * does it fetch the plugin's token rows and pass each running one to the refresh logic in
 * parallel, with two caches shared by all rows. Once every row is done it may send a completion
 * notice; a callback logs failures, and the caller returns at once.
 */
package com.quanovio.plugin.task;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.gemini.model.AbilityGeminiSendMsgReqBo;
import com.quanovio.atp.base.gemini.service.AbilityGeminiService;
import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.cluster.AdminClusterConfig;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.service.RefreshTokenPath;
import com.quanovio.portalcommon.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JdTokenRefresh {

    private static final Logger log = LoggerFactory.getLogger(JdTokenRefresh.class);

    @Resource
    JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;
    @Resource
    PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;

    @Autowired
    AdminClusterConfig adminClusterConfig;

    @Autowired
    private JdTokenRefreshLogic jdTokenRefreshLogic;

    @Autowired
    private AbilityGeminiService abilityGeminiService;
    @Resource
    private PluginAPI pluginApi;
    @Autowired
    private RefreshTokenPath refreshTokenPath;

    /**
     * The timestamp is taken once, so the start, end and notice messages all carry the same value.
     */
    public void doRefresh(Long pluginId) {
        String now = DateUtil.formatDateWithMS(new Date());
        log.info("{} JD Token 定时刷新开启！", now);
        CompletableFuture<Void> runFuture = CompletableFuture.runAsync(() -> {
            // These maps live for one run only and are handed to every doLogic call in it.
            Map<String, String> cacheJdToken = new HashMap<>();
            Map<String, Long> cacheJdTokenDuration = new HashMap<>();
            PluginJdHpartyCheckPO pluginJdHpartyCheckPo = pluginJdHpartyCheckMapper.queryByPluginId(pluginId);
            // Boolean.TRUE.equals turns a null status into false, so the whole run is skipped.
            if (Boolean.TRUE.equals(refreshTokenPath.getAttendStatus(pluginJdHpartyCheckPo.getRegionCode()))) {
                JdHpartyCheckTokenPO jdHpartyCheckTokenPo = new JdHpartyCheckTokenPO();
                jdHpartyCheckTokenPo.setPluginId(pluginId);
                List<JdHpartyCheckTokenPO> jdHpartyCheckTokenPos = jdHpartyCheckTokenMapper.queryByCond(jdHpartyCheckTokenPo);
                // Only rows with isRunning 1 or 2 are refreshed; a row with 0, for example, is
                // left alone. forEach returns only after every row is processed, so the end log
                // follows all of them.
                jdHpartyCheckTokenPos.stream().parallel().filter(jd -> (1 == jd.getIsRunning() || 2 == jd.getIsRunning())).forEach(jdToken -> {
                    // The catch is per row, so one failing token does not stop the rest.
                    try {
                        jdTokenRefreshLogic.doLogic(cacheJdToken, cacheJdTokenDuration, pluginJdHpartyCheckPo, jdToken);
                    } catch (Exception e) {
                        log.error("单次异常！");
                        e.printStackTrace();
                    }
                });
                log.info("{} JD Token 定时刷新结束！", now);

                PluginRspBO pluginRspBO = pluginApi.getPluginInfo(pluginJdHpartyCheckPo.getPluginId());
                // The notice goes out only when the plugin's notice flag equals 1.
                if (pluginRspBO.getPluginNotice().equals(1)) {
                    AbilityGeminiSendMsgReqBo abilityGeminiSendMsgReqBo = new AbilityGeminiSendMsgReqBo();
                    abilityGeminiSendMsgReqBo.setStatus(true);
                    abilityGeminiSendMsgReqBo.setData(now + " JD Token 定时刷新结束！");
                    JSONObject rspBO = abilityGeminiService.sendMessage(abilityGeminiSendMsgReqBo);
                    log.info("通知结果：{}", rspBO);
                }
            }
        });
        // This catches anything that escapes the async body, such as a failed record lookup, and
        // only logs it.
        runFuture.whenComplete((result, e) -> {
            if (e != null) {
                log.error("{} JD Token 异步执行异常！ ex:{}", now, e.getMessage());
                e.printStackTrace();
            }
        });
        // This is logged as soon as the task is queued, usually before the end message.
        log.info("{} JD Token 异步执行！", now);
    }
}
