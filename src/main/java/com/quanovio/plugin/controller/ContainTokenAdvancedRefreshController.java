/*
 * Handles HTTP reads and saves of a plugin's advanced polling settings, and running, starting or
 * stopping that polling task on demand. Each handler first rejects a request with no plugin id by
 * throwing a business exception, then delegates to one refresh service that does all the work.
 * Saving settings can also switch the task on or off, and in that case the start or stop call is
 * made before the settings are passed on to be saved.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.bo.req.ContainTokenAdvancedRefreshReqBo;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.service.ContainTokenAdvancedRefreshService;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/plugin/containTokenHPC/pro")
public class ContainTokenAdvancedRefreshController {
    private static final Logger log = LoggerFactory.getLogger(ContainTokenAdvancedRefreshController.class);


    @Autowired
    private ContainTokenAdvancedRefreshService containTokenAdvancedRefreshService;

    /**
     * 得到互斥凭证高级配置
     * @param pluginReqBO
     * @return
     */
    @PostMapping("/advancedInfo")
    @BusiResponseBody
    public RspBO getAdvancedInfo(@RequestBody PluginReqBO pluginReqBO) {
        log.debug("》》》》》》入参：{}", pluginReqBO);
        // Spring's ObjectUtils.isEmpty treats a non-string object as empty only when it is null,
        // so a plugin id of 0 passes this check and reaches the service.
        if (ObjectUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        RspBO rspBO = containTokenAdvancedRefreshService.getAdvancedInfo(pluginReqBO);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 更新互斥凭证高级配置
     * @param containTokenAdvancedRefreshReqBo
     * @return
     */
    @PostMapping("/updateAdvancedInfo")
    @BusiResponseBody
    public RspBO updateAdvancedInfo(@RequestBody ContainTokenAdvancedRefreshReqBo containTokenAdvancedRefreshReqBo) {
        log.debug("》》》》》》入参：{}", containTokenAdvancedRefreshReqBo);
        if (ObjectUtils.isEmpty(containTokenAdvancedRefreshReqBo.getPluginId())) {
            throw new ZTBusinessException("未传入插件Id！");
        }
        // When no switch value is sent, the task's running state is left as it is and only the
        // settings are saved below.
        if (!ObjectUtils.isEmpty(containTokenAdvancedRefreshReqBo.getTaskSwitch())) {
            if (containTokenAdvancedRefreshReqBo.getTaskSwitch().equals(AdminConstants.Switch.ON)) {
                // Turning the task on needs a schedule; a null, empty or whitespace-only interval
                // throws here, before start is called or anything is saved.
                if (StringUtils.isBlank(containTokenAdvancedRefreshReqBo.getRefreshInterval())) {
                    throw new ZTBusinessException("未配置corn表达式！");
                }

                // The task request carries only the plugin id; the interval sent in this body is
                // not passed to start.
                containTokenAdvancedRefreshService.start(PluginContainHpartyCheckTaskReqBO.builder().pluginId(containTokenAdvancedRefreshReqBo.getPluginId()).build());
            } else {
                // Any switch value other than ON, not just an explicit off value, stops the task.
                containTokenAdvancedRefreshService.stop(PluginContainHpartyCheckTaskReqBO.builder().pluginId(containTokenAdvancedRefreshReqBo.getPluginId()).build());
            }
        }

        // Reached whether or not a switch value was sent; if start or stop throws, this save does
        // not happen.
        RspBO rspBO = containTokenAdvancedRefreshService.updateAdvancedInfo(containTokenAdvancedRefreshReqBo);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 立即执行插件绑定轮询任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @PostMapping("execute")
    @BusiResponseBody
    public RspBO execute(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定pluginId");
        }

        return containTokenAdvancedRefreshService.execute(pluginContainHpartyCheckTaskReqBO);
    }

    /**
     * 启动插件绑定轮询任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @PostMapping("start")
    @BusiResponseBody
    public RspBO start(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        // Unlike updateAdvancedInfo, start and stop here check no switch or interval and pass the
        // whole request body to the service.
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件id");
        }

        return containTokenAdvancedRefreshService.start(pluginContainHpartyCheckTaskReqBO);
    }

    /**
     * 停止插件绑定轮询任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @PostMapping("stop")
    @BusiResponseBody
    public RspBO stop(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件id");
        }

        return containTokenAdvancedRefreshService.stop(pluginContainHpartyCheckTaskReqBO);
    }
}
