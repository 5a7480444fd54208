/*
 * REST endpoints under the hpartyCheck prefix. They read and edit this plugin's configuration,
 * list the allowed call protocols and append contents, run a check, and show plugin parameters.
 * Basic plugin info comes from the core PluginAPI, and the other data endpoints delegate to
 * PluginHpartyCheckService. modPluginExt and execute run the same field checks in the same order
 * before delegating. A missing record id returns an error response, while any other missing or
 * invalid field throws ZTBusinessException.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.enums.AppendEnum;
import com.quanovio.plugin.enums.CallProtocolEnum;
import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.rsp.AppendRspBO;
import com.quanovio.plugin.model.bo.rsp.CallProtocolRspBO;
import com.quanovio.plugin.model.bo.rsp.PluginHpartyCheckRspBO;
import com.quanovio.plugin.service.PluginHpartyCheckService;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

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
@RequestMapping("${ability.context}/plugin/hpartyCheck")  // 请求路径的前缀
public class HpartyCheckController {

    private static final Logger log = LoggerFactory.getLogger(HpartyCheckController.class);

    @Resource
    PluginAPI pluginApi;

    /**
     * Log template with a single placeholder, shared by the endpoints that log their input.
     */
    private static final String INPUT = "》》》》》》入参：{}";
    /**
     * Message used by both modPluginExt and execute when the append contents are null or empty.
     */
    private static final String UNSPECIFIED = "未指定拼装内容";

    @Autowired
    private PluginHpartyCheckService pluginHpartyCheckService;


    /**
     * 获取插件基本信息（调用核心层接口）
     */
    @PostMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO<PluginRspBO> getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        log.debug(INPUT, pluginReqBO);
        // ObjectUtils.isEmpty is true for null as well as empty strings, arrays and collections,
        // so either case stops the request before the core API is called.
        if (ObjectUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginApi.getPluginInfo(pluginReqBO.getPluginId());
        RspBO<PluginRspBO> rspBO = RspBO.success(pluginRspBO);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 获取插件配置信息
     */
    @PostMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO<PluginHpartyCheckRspBO> getPluginExtInfo(@RequestBody PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // No field checks are made here; the request goes straight to the service.
        log.debug(INPUT, pluginHpartyCheckReqBO);
        return pluginHpartyCheckService.pluginExtInfo(pluginHpartyCheckReqBO);
    }

    /**
     * 修改插件配置信息
     */
    @PostMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO<String> modPluginExt(@RequestBody PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // 请求中含客户端秘钥和用户密码，只记录记录ID
        log.debug(INPUT, pluginHpartyCheckReqBO.getPluginHpartyCheckId());
        // 校验输入参数
        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getPluginHpartyCheckId())) {
            // This is the only check that returns an error RspBO; each check below throws
            // ZTBusinessException instead.
            return RspBO.error("未指定需要修改的记录");
        }
        // appRegion must be an array of exactly two elements. A null array, or one of length 1 or
        // 3, gets the same message.
        if (pluginHpartyCheckReqBO.getAppRegion() == null ||
                pluginHpartyCheckReqBO.getAppRegion().length != 2) {
            throw new ZTBusinessException("未指定分区");
        }
        // StringUtils.isEmpty rejects null and "", but a whitespace-only value such as " " passes
        // this and the following string checks.
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getClientId())) {
            throw new ZTBusinessException("未指定客户端ID");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getUserName())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getUserPassword())) {
            throw new ZTBusinessException("未指定用户密码");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定token刷新路径");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getRefreshInterval())) {
            throw new ZTBusinessException("未指定定时刷新表达式");
        }
        //校验定时任务表达式是否合法
        boolean isValid = CronCheckUtil.isValidExpression(pluginHpartyCheckReqBO.getRefreshInterval());
        if(!isValid) {
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        // A null list and an empty list are both rejected with the shared message.
        if (pluginHpartyCheckReqBO.getAppendContents() == null || pluginHpartyCheckReqBO.getAppendContents().isEmpty()) {
            throw new ZTBusinessException(UNSPECIFIED);
        }
        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getCallProtocol())) {
            throw new ZTBusinessException("未指定调用协议");
        }
        // Only null is rejected; any non-null switch value is accepted as is.
        if (pluginHpartyCheckReqBO.getTaskSwitch() == null) {
            throw new ZTBusinessException("未刷新任务开关");
        }
        // 调用服务层修改插件扩展内容
        return pluginHpartyCheckService.modPluginExt(pluginHpartyCheckReqBO);
    }


    /**
     * <dl><dd>描述说明: 获取调用协议</dd></dl>
     */
    @PostMapping(value = "allCallProtocol")
    @BusiResponseBody
    public RspBO<List<CallProtocolRspBO>> allCallProtocol (){
        // Fixed list built on each call, with json first and form second; each label is paired
        // with its CallProtocolEnum code.
        List<CallProtocolRspBO> callProtocolRspBos = new ArrayList<>();
        CallProtocolRspBO callProtocolRspBoJson = new CallProtocolRspBO("json", CallProtocolEnum.JSON.getCode());
        CallProtocolRspBO callProtocolRspBoForm = new CallProtocolRspBO("form", CallProtocolEnum.FROM.getCode());
        callProtocolRspBos.add(callProtocolRspBoJson);
        callProtocolRspBos.add(callProtocolRspBoForm);
        return RspBO.success(callProtocolRspBos);
    }

    /**
     * <dl><dd>描述说明: 获取拼装内容</dd></dl>
     */
    @PostMapping(value = "allAppend")
    @BusiResponseBody
    public RspBO<List<AppendRspBO>> allAppend (){
        // Fixed list of four entries in this order: token, fixed value, clientId, username. Each
        // label is paired with its AppendEnum code.
        List<AppendRspBO> appendRspBos = new ArrayList<>();
        AppendRspBO appendRspBoToken = new AppendRspBO("token", AppendEnum.TOKEN.getCode());
        AppendRspBO appendRspBoType = new AppendRspBO("固定值", AppendEnum.TYPE.getCode());
        AppendRspBO appendRspBoAppkey = new AppendRspBO("clientId", AppendEnum.APPKEY.getCode());
        AppendRspBO appendRspBoUsername = new AppendRspBO("username", AppendEnum.USERNAME.getCode());
        appendRspBos.add(appendRspBoToken);
        appendRspBos.add(appendRspBoType);
        appendRspBos.add(appendRspBoAppkey);
        appendRspBos.add(appendRspBoUsername);
        return RspBO.success(appendRspBos);
    }

    /**
     * <dl><dd>描述说明: 服务安全校验</dd></dl>
     */
    @PostMapping(value = "execute")
    @BusiResponseBody
    public RspBO<Boolean> execute(@RequestBody PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // 校验输入参数
        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getPluginHpartyCheckId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        if (pluginHpartyCheckReqBO.getAppRegion() == null ||
                pluginHpartyCheckReqBO.getAppRegion().length != 2) {
            throw new ZTBusinessException("未指定分区");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getClientId())) {
            throw new ZTBusinessException("未指定客户端ID");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getUserName())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getUserPassword())) {
            throw new ZTBusinessException("未指定用户密码");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定token刷新路径");
        }
        if (StringUtils.isEmpty(pluginHpartyCheckReqBO.getRefreshInterval())) {
            throw new ZTBusinessException("未指定定时刷新表达式");
        }
        //校验定时任务表达式是否合法
        boolean isValid = CronCheckUtil.isValidExpression(pluginHpartyCheckReqBO.getRefreshInterval());
        if(!isValid) {
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        if (pluginHpartyCheckReqBO.getAppendContents() == null || pluginHpartyCheckReqBO.getAppendContents().isEmpty()) {
            throw new ZTBusinessException(UNSPECIFIED);
        }
        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getCallProtocol())) {
            throw new ZTBusinessException("未指定调用协议");
        }
        if (pluginHpartyCheckReqBO.getTaskSwitch() == null) {
            throw new ZTBusinessException("未刷新任务开关");
        }
        // Reached only after every check above passes; the service's Boolean result is returned
        // unchanged.
        return pluginHpartyCheckService.execute(pluginHpartyCheckReqBO);
    }


    /**
     * <dl><dd>描述说明:查看插件参数 </dd></dl>
     */
    @PostMapping("/queryCurl")
    @BusiResponseBody
    public RspBO queryCurl(@RequestBody PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // No checks are made here; the request is passed to the service and its untyped RspBO is
        // returned directly.
        return pluginHpartyCheckService.queryCurl(pluginHpartyCheckReqBO);
    }
}
