/*
 * Exposes admin POST endpoints, under the configured ability context plus /plugin/g3PlusHPC, for
 * one plugin kind's extension settings. The read endpoint combines the stored plugin row, its app
 * and region lookups and its list of append contents into one response. The update path first
 * validates the request and captures the stored row before overwriting it. It then replaces every
 * append row for the plugin, updates the token row found by the old credentials, and passes the
 * request to the handler's dealTask. The execute path runs the same checks without writing and
 * passes the request to the handler's execute, while two option endpoints return fixed lists.
 */
package com.quanovio.plugin.controller;

import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.enums.G3PlusAppendEnum;
import com.quanovio.plugin.enums.G3PlusCallProtocolEnum;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginG3PlusHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.rsp.G3PlusAppendRspBO;
import com.quanovio.plugin.model.bo.rsp.G3PlusCallProtocolRspBO;
import com.quanovio.plugin.model.bo.rsp.PluginG3PlusHpartyCheckRspBO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckAppendPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.service.AbilityG3PlusHpartyCheckHandler;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * g3plus 拼装
 * /plugin/g3PlusHPC
 */
@RestController
@RequestMapping("${ability.context}/plugin/g3PlusHPC")
public class G3PlusHpartyCheckController {

    private static final Logger logger = LogManager.getLogger(G3PlusHpartyCheckController.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    AppAPI appAPI;

    @Resource
    RegionAPI regionAPI;

    /**
     * These are mappers for the three tables this controller touches: the plugin's extension row,
     * its append-content rows keyed by pluginId, and its token rows.
     */
    @Resource
    PluginG3PlusHpartyCheckMapper pluginG3PlusHpartyCheckMapper;
    @Resource
    G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper;
    @Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;

    /**
     * The handler receives the validated request, either for scheduling through dealTask or for an
     * immediate run through execute.
     */
    @Resource
    AbilityG3PlusHpartyCheckHandler abilityG3PlusHpartyCheckHandler;

    @Resource
    private AuthorityService authorityService;

    private final static String INPUT = "》》》》》》入参：{}";

    /**
     * admin
     * 通过插件id查询插件基本信息
     *
     * @param pluginReqBO 插件请求
     * @return {@link RspBO}
     */
    @PostMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 通过插件Id查询插件基本信息");
        logger.debug(INPUT, pluginReqBO);
        // Spring's StringUtils.isEmpty is true for null or an empty string, so a missing pluginId
        // stops the call before the plugin service is asked.
        if(StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());

        RspBO rspBO =  RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * admin
     * 查询插件扩展信息
     *
     * @param pluginG3PlusHpartyCheckReqBO 插件扩展配置请求
     * @return {@link RspBO}
     */
    @PostMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO getPluginExtInfo(@RequestBody PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin-admin: 查询插件扩展信息");
        // The tenant comes from the logged-in user rather than from the request, and it scopes the
        // app lookup by region code further down.
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        logger.debug(INPUT, pluginG3PlusHpartyCheckReqBO);
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginG3PlusHpartyCheckPO pluginG3PlusHpartyCheckPO = new PluginG3PlusHpartyCheckPO();
        pluginG3PlusHpartyCheckPO.setPluginId(pluginG3PlusHpartyCheckReqBO.getPluginId());
        // queryLimitOne takes the PO as a filter with only pluginId set and yields at most one
        // row; no row means the plugin has no extension config, which is reported as a business
        // error.
        pluginG3PlusHpartyCheckPO = pluginG3PlusHpartyCheckMapper.queryLimitOne(pluginG3PlusHpartyCheckPO);
        if (pluginG3PlusHpartyCheckPO == null) {
            throw new ZTBusinessException("不存在");
        }
        PluginG3PlusHpartyCheckRspBO pluginG3PlusHpartyCheckRspBO = BeanMapper.map(pluginG3PlusHpartyCheckPO, PluginG3PlusHpartyCheckRspBO.class);
        //应用/分区 + 分区编码
        AppBO appBO = appAPI.queryAppByRegionCode(tenantId,pluginG3PlusHpartyCheckPO.getRegionCode());
        // The app found just above by tenant and region code supplies the appId used to fetch the
        // region itself, so the app lookup must come first.
        RegionBO regionBO = regionAPI.queryRegionByAppIdAndRegionCode(appBO.getAppId(), pluginG3PlusHpartyCheckPO.getRegionCode());
        pluginG3PlusHpartyCheckRspBO.setAppId(appBO.getAppId());
        // For example, app name Demo and region name East give the label Demo/East.
        pluginG3PlusHpartyCheckRspBO.setAppRegionName(appBO.getAppName() + "/" + regionBO.getRegionName());
        // appRegion is a two-element array, the appId as text and then the region code, the same
        // shape modPluginExt and execute require on input, where index 1 becomes the stored
        // regionCode.
        pluginG3PlusHpartyCheckRspBO.setAppRegion(new String[]{appBO.getAppId().toString(), regionBO.getRegionCode()});

        //拼装内容
        List<G3PlusHpartyCheckAppendPO> g3PlusHpartyCheckAppendPOS = g3PlusHpartyCheckAppendMapper.queryByPluginId(pluginG3PlusHpartyCheckReqBO.getPluginId());
        // Only the content strings are kept, in the order the mapper returns them; a plugin with
        // no append rows gets an empty list rather than an error.
        List<String> appends = new ArrayList<>();
        for(G3PlusHpartyCheckAppendPO g3PlusHpartyCheckAppendPO: g3PlusHpartyCheckAppendPOS){
            appends.add(g3PlusHpartyCheckAppendPO.getAppendContent());
        }
        pluginG3PlusHpartyCheckRspBO.setAppendContents(appends);

        //返回
        return RspBO.success(pluginG3PlusHpartyCheckRspBO);
    }


    /**
     * admin
     * 修改插件扩展配置
     *
     * @param pluginG3PlusHpartyCheckReqBO 插件扩展配置请求
     * @return {@link RspBO}
     */
    @PostMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 修改插件扩展信息");
        logger.debug(INPUT, pluginG3PlusHpartyCheckReqBO);
        //校验参数
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getPluginHpartyCheckId())) {
            // A missing record id returns an error response, while every later check throws
            // ZTBusinessException instead.
            return RspBO.error("未指定需要修改的记录");
        }
        // appRegion must hold exactly two entries; only index 1, the region code, is stored
        // further down.
        if (pluginG3PlusHpartyCheckReqBO.getAppRegion() == null || pluginG3PlusHpartyCheckReqBO.getAppRegion().length != 2) {
            throw new ZTBusinessException("未指定分区");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getClientId())) {
            throw new ZTBusinessException("未指定拼装内容");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getUserName())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getUserPassword())) {
            throw new ZTBusinessException("未指定用户密码");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定token刷新路径");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getRefreshInterval())) {
            throw new ZTBusinessException("未指定定时刷新表达式");
        }
        boolean isValid;
        // 将传入的定时任务表达式validate，不合法，抛出异常
        isValid = CronCheckUtil.isValidExpression(pluginG3PlusHpartyCheckReqBO.getRefreshInterval());
        if (!isValid) {
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        // At least one append content is required, because the append rows for the plugin are
        // deleted and rebuilt from this list.
        if (pluginG3PlusHpartyCheckReqBO.getAppendContents() == null || pluginG3PlusHpartyCheckReqBO.getAppendContents().size() < 1) {
            throw new ZTBusinessException("未指定拼装内容");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getCallProtocol())) {
            throw new ZTBusinessException("未指定调用协议");
        }
        // taskSwitch only has to be present here; its value is left to the handler in dealTask.
        if (pluginG3PlusHpartyCheckReqBO.getTaskSwitch() == null) {
            throw new ZTBusinessException("未刷新任务开关");
        }

        //1 准备数据
        //修改前旧值
        PluginG3PlusHpartyCheckPO oldPo = new PluginG3PlusHpartyCheckPO();
        // The old row is found by pluginHpartyCheckId, the same key the update on the following
        // lines uses.
        oldPo.setPluginHpartyCheckId(BeanMapper.map(pluginG3PlusHpartyCheckReqBO, PluginG3PlusHpartyCheckPO.class).getPluginHpartyCheckId());
        // This read has to happen before the update, because the token lookup in step 4 matches on
        // the credentials held before this change.
        oldPo = pluginG3PlusHpartyCheckMapper.queryLimitOne(oldPo);
        //修改后新值
        PluginG3PlusHpartyCheckPO pluginG3PlusHpartyCheckPO = BeanMapper.map(pluginG3PlusHpartyCheckReqBO, PluginG3PlusHpartyCheckPO.class);
        // For example, appRegion ["12", "R01"] stores regionCode R01; the appId at index 0 is not
        // saved on the row.
        pluginG3PlusHpartyCheckPO.setRegionCode(pluginG3PlusHpartyCheckReqBO.getAppRegion()[1]);
        //2 修改插件扩展配置
        pluginG3PlusHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginG3PlusHpartyCheckPO);

        //3 重建拼装内容

        PluginG3PlusHpartyCheckPO pluginG3PlusHpartyCheckPO1 = new PluginG3PlusHpartyCheckPO();
        // The row is read back by its id to get its pluginId, the key that both the append rows
        // and the token rows use.
        pluginG3PlusHpartyCheckPO1.setPluginHpartyCheckId(pluginG3PlusHpartyCheckPO.getPluginHpartyCheckId());
        pluginG3PlusHpartyCheckPO1 = pluginG3PlusHpartyCheckMapper.queryLimitOne(pluginG3PlusHpartyCheckPO1);

        Long pluginId = pluginG3PlusHpartyCheckPO1.getPluginId();
        // Deleting and then inserting replaces the whole list, so contents removed in the request
        // disappear and the stored order follows the request order.
        g3PlusHpartyCheckAppendMapper.deleteByPluginId(pluginId);
        List<String> appends = pluginG3PlusHpartyCheckReqBO.getAppendContents();
        List<G3PlusHpartyCheckAppendPO> g3PlusHpartyCheckAppendPOS = new ArrayList<>();
        for(String append: appends){
            G3PlusHpartyCheckAppendPO g3PlusHpartyCheckAppendPO = new G3PlusHpartyCheckAppendPO();
            g3PlusHpartyCheckAppendPO.setPluginId(pluginId);
            g3PlusHpartyCheckAppendPO.setAppendContent(append);
            g3PlusHpartyCheckAppendPOS.add(g3PlusHpartyCheckAppendPO);
        }
        g3PlusHpartyCheckAppendMapper.insertRecords(g3PlusHpartyCheckAppendPOS);

        //4 按旧值查到token记录，再用新值更新
        G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = new G3PlusHpartyCheckTokenPO();
        g3PlusHpartyCheckTokenPO.setPluginId(pluginId);
        // The lookup matches the previous clientId, user name, password, token path and secret,
        // plus the pluginId. A fresh plugin has no token row yet, and then there is none to update.
        g3PlusHpartyCheckTokenPO.setClientId(oldPo.getClientId());
        g3PlusHpartyCheckTokenPO.setUserName(oldPo.getUserName());
        g3PlusHpartyCheckTokenPO.setUserPassword(oldPo.getUserPassword());
        g3PlusHpartyCheckTokenPO.setTokenPath(oldPo.getTokenPath());
        g3PlusHpartyCheckTokenPO.setClientSecret(oldPo.getClientSecret());
        // When credentials are edited, only the old values still match the token row; searching
        // with the new ones would find nothing and the token row would keep stale values.
        G3PlusHpartyCheckTokenPO oldTokenPO = g3PlusHpartyCheckTokenMapper.queryLimitOne(g3PlusHpartyCheckTokenPO);

        if (oldTokenPO != null) {
            // The new token PO takes its fields from the request and its id from the found row, so
            // the update rewrites that same row with the new credentials.
            g3PlusHpartyCheckTokenPO = BeanMapper.map(pluginG3PlusHpartyCheckReqBO, G3PlusHpartyCheckTokenPO.class);
            g3PlusHpartyCheckTokenPO.setHpartyCheckTokenId(oldTokenPO.getHpartyCheckTokenId());
            g3PlusHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(g3PlusHpartyCheckTokenPO);
        }

        //5 定时任务
        abilityG3PlusHpartyCheckHandler.dealTask(pluginG3PlusHpartyCheckReqBO);

        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }


    /**
     * admin
     * 全部调用协议
     *
     * @return {@link RspBO}
     */
    @PostMapping("allCallProtocol")
    @BusiResponseBody
    public RspBO allCallProtocol() {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 输入格式参数，G3Plus要求是json");
        List<G3PlusCallProtocolRspBO> g3PlusCallProtocolRspBOS = new ArrayList<>();
        // Only one protocol, json, is offered; the display label is paired with the enum code.
        G3PlusCallProtocolRspBO g3PlusCallProtocolRspBO_json = new G3PlusCallProtocolRspBO("json", G3PlusCallProtocolEnum.JSON.getCode());
        g3PlusCallProtocolRspBOS.add(g3PlusCallProtocolRspBO_json);

        return RspBO.success(g3PlusCallProtocolRspBOS);
    }

    /**
     * admin
     * 全部拼装格式
     *
     * @return {@link RspBO}
     */
    @PostMapping("allAppend")
    @BusiResponseBody
    public RspBO allAppend() {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 添加类型");
        List<G3PlusAppendRspBO> g3PlusAppendRspBOS = new ArrayList<>();

        // Three append kinds are listed, token, a fixed value and clientId, each a display label
        // paired with its enum code.
        G3PlusAppendRspBO g3PlusAppendRspBO_token = new G3PlusAppendRspBO("token", G3PlusAppendEnum.TOKEN.getCode());
        G3PlusAppendRspBO g3PlusAppendRspBO_type = new G3PlusAppendRspBO("固定值", G3PlusAppendEnum.TYPE.getCode());
        G3PlusAppendRspBO g3PlusAppendRspBO_appkey= new G3PlusAppendRspBO("clientId", G3PlusAppendEnum.APPKEY.getCode());


        g3PlusAppendRspBOS.add(g3PlusAppendRspBO_token);
        g3PlusAppendRspBOS.add(g3PlusAppendRspBO_type);
        g3PlusAppendRspBOS.add(g3PlusAppendRspBO_appkey);

        return RspBO.success(g3PlusAppendRspBOS);
    }


    /**
     * admin
     * 校验参数后立即执行
     *
     * @return {@link RspBO}
     */
    @PostMapping("execute")
    @BusiResponseBody
    public RspBO execute(@RequestBody PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: execute!!!");
        //校验参数
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getPluginHpartyCheckId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        if (pluginG3PlusHpartyCheckReqBO.getAppRegion() == null || pluginG3PlusHpartyCheckReqBO.getAppRegion().length != 2) {
            throw new ZTBusinessException("未指定分区");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getClientId())) {
            throw new ZTBusinessException("未指定拼装内容");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getUserName())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getUserPassword())) {
            throw new ZTBusinessException("未指定用户密码");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定token刷新路径");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getRefreshInterval())) {
            throw new ZTBusinessException("未指定定时刷新表达式");
        }
        boolean isValid;
        // 将传入的定时任务表达式validate，不合法，抛出异常
        isValid = CronCheckUtil.isValidExpression(pluginG3PlusHpartyCheckReqBO.getRefreshInterval());
        if (!isValid) {
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        if (pluginG3PlusHpartyCheckReqBO.getAppendContents() == null || pluginG3PlusHpartyCheckReqBO.getAppendContents().size() < 1) {
            throw new ZTBusinessException("未指定拼装内容");
        }
        if (StringUtils.isEmpty(pluginG3PlusHpartyCheckReqBO.getCallProtocol())) {
            throw new ZTBusinessException("未指定调用协议");
        }
        if (pluginG3PlusHpartyCheckReqBO.getTaskSwitch() == null) {
            throw new ZTBusinessException("未刷新任务开关");
        }

        // The handler receives the request as submitted, not the stored row, so the run uses the
        // submitted values even if they were never saved.
        abilityG3PlusHpartyCheckHandler.execute(pluginG3PlusHpartyCheckReqBO);

        // A success response carrying true is returned once the handler call completes without
        // throwing.
        return RspBO.success(true);
    }


}
