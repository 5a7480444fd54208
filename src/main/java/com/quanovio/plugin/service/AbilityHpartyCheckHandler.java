/*
 * Binds ability-plugin deployments to token configuration rows and keeps one scheduled
 * token-refresh job for each token row. A token row is looked up by plugin id alone, so every
 * deployment of one plugin shares a single row. The mapping table links each deployment id to a
 * token id. handleAdd, handleModify and handleDelete maintain that mapping, and when the last
 * mapping of a token id goes away they delete the token row and remove its job. Jobs are named
 * JOB_NAME_PREFIX plus the token id, which is how checkJob, addJob, modifyJob and removeJob find
 * them. execute and dealTask apply plugin-level settings to the token row and its job, and
 * handleTokenRefresh forces an immediate refresh for plugins that already have a job.
 */
package com.quanovio.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanovio.atp.base.model.TokenRefreshBo;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.AbilityPluginHpartyCheckMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.AbilityPluginHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.model.po.AbilityPluginHpartyCheckPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginHpartyCheckPO;
import com.quanovio.plugin.model.vo.HpartyCheckTokenVO;
import com.quanovio.plugin.task.TokenRefreshLogic;
import com.quanovio.plugin.task.TokenRefreshTask;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.QryPluginJsonService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 落地校验绑定关系handler
 */
@Component
@PluginTypeHandlerType(value = "hpartyCheck", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class AbilityHpartyCheckHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LogManager.getLogger(AbilityHpartyCheckHandler.class);

    /**
     * 处理绑定关系的请求路径
     */
    private static final String URL = "/ability/updatePluginHpartyCheck";
    /**
     * 该插件显示在能力编辑绑定插件界面的标题
     */
    private static final String TITLE = "落地校验绑定关系扩展信息";

    /**
     * 插件配置界面使用的组件类型
     */
    private static final String COMPONENT_TYPE = "plugin-binding-luodi";

    /**
     * 定时任务名前缀 (the refresh jobs of the one scheduler are named by prefix and token id)
     */
    public static final String JOB_NAME_PREFIX = "hpartyCheck-";

    /**
     * 绑定关系实体中，能力和插件关系表的主键（主表）
     */
    private static final String ABILITYPLUGINDEPLOYID = "abilityPluginDeployId";

    /**
     * These keys are used in two places: as keys of the form map built by handleGetAbilityPlugin,
     * and as the names handleModify passes to ValidBatchUtils.isNotEmpty for the request object.
     * Renaming one changes both the page payload and the validation.
     */
    private static final String CLIENTID = "clientId";
    private static final String CLIENTSECRET = "clientSecret";
    private static final String USERNAME = "userName";
    private static final String USERPASSWORD = "userPassword";
    private static final String TOKENPATH = "tokenPath";



    /**
     * Called in handleGetAbilityPlugin with the request and the classpath JSON resource; its
     * return value is not used there.
     */
    @Resource
    private QryPluginJsonService qryPluginJsonService;

    /**
     * 存储插件实体及其关联表的实体数据
     */
    @Value("classpath:data/ability-plugin-hparty-check.json")
    private org.springframework.core.io.Resource hpartyCheckJson;
    /**
     * Maps deployment ids to token ids. The rows that still point at a token id act as its
     * reference count, deciding when the token row and its job are removed.
     */
    @Resource
    AbilityPluginHpartyCheckMapper abilityPluginHpartyCheckMapper;
    /**
     * Plugin-level settings looked up by plugin id: credentials, token path and the task switch.
     */
    @Resource
    PluginHpartyCheckMapper pluginHpartyCheckMapper;
    /**
     * Token rows, found per plugin id through isExist. queryByHpartyCheckTokenIdForTask builds the
     * VO that is handed both to the refresh logic and to the scheduled job.
     */
    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    /**
     * Every call on the scheduler passes a job name built from JOB_NAME_PREFIX and a token id.
     */
    @Resource
    QuartzScheduleManager quartzScheduleManager;

    @Resource
    PluginAPI pluginAPI;

    /**
     * Performs one token refresh for a VO. It is called right before a job is scheduled, so one
     * refresh runs inside the request itself.
     */
    @Autowired
    private TokenRefreshLogic tokenRefreshLogic;

    /**
     *
     * 处理插件关系的持久化
     */
    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    @Transactional
    @Override
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        // Every failure is logged and rethrown as ZTBusinessException carrying only the original
        // message. This covers a missing map key and a plugin with no config row.
        try {
            // 获取所有参数
            Map<String, Object> objectMap = (Map<String, Object>) object;

            // Ids are converted to text and then parsed. A missing key turns into the text null
            // and fails in parseLong, while a numeric 12 and a string "12" both give 12.
            Long abilityPluginDeployId = Long.parseLong(objectMap.get(ABILITYPLUGINDEPLOYID) + "");
            Long pluginId = Long.parseLong(objectMap.get("pluginId") + "");

            // 根据插件id获取到插件的必选参数
            PluginHpartyCheckPO pluginHpartyCheckPO = new PluginHpartyCheckPO();
            pluginHpartyCheckPO.setPluginId(pluginId);
            // The plugin's config row supplies the fields for a new token row and the task switch
            // checked below. If the row is absent, the next call fails and the whole add is
            // rejected.
            pluginHpartyCheckPO = pluginHpartyCheckMapper.queryLimitOne(pluginHpartyCheckPO);
            // The match is on plugin id only, so a later deployment of the same plugin reuses the
            // token row created for an earlier one.
            HpartyCheckTokenPO hpartyCheckTokenPO = isExist(pluginId,pluginHpartyCheckPO.getClientId(),pluginHpartyCheckPO.getClientSecret(),
                    pluginHpartyCheckPO.getUserName(),pluginHpartyCheckPO.getUserPassword(),pluginHpartyCheckPO.getTokenPath());

            // 判断对象是否存在此插件Id 如果没有则生成此插件映射   如果有 则复用
            if (hpartyCheckTokenPO == null){
                // A new token row copies the plugin's settings through BeanMapper and is marked
                // running. The mapping row below takes the id the inserted object carries
                // afterwards.
                hpartyCheckTokenPO = BeanMapper.map(pluginHpartyCheckPO,HpartyCheckTokenPO.class);
                hpartyCheckTokenPO.setIsRunning(1);
                hpartyCheckTokenMapper.insertSelective(hpartyCheckTokenPO);

                // 保存能力插件映射表
                AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
                abilityPluginHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
                abilityPluginHpartyCheckPO.setHpartyCheckTokenId(hpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginHpartyCheckMapper.insertSelective(abilityPluginHpartyCheckPO);
            } else {
                // 复用
                AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
                // Reuse only adds a mapping row; the existing token row and any job for it are
                // left as they are.
                abilityPluginHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
                abilityPluginHpartyCheckPO.setHpartyCheckTokenId(hpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginHpartyCheckMapper.insertSelective(abilityPluginHpartyCheckPO);
            }

            // 判断运行开关以及定时任务是否已存在
            if(pluginHpartyCheckPO.getTaskSwitch().equals(AdminConstants.Switch.ON) && !quartzScheduleManager.checkJob(JOB_NAME_PREFIX + hpartyCheckTokenPO.getHpartyCheckTokenId())) {
                // The VO is read back from the database, not built from the PO, so it carries what
                // the job needs, such as the refresh interval used by startTask.
                HpartyCheckTokenVO hpartyCheckTokenVO = hpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(hpartyCheckTokenPO.getHpartyCheckTokenId());
                tokenRefreshLogic.doLogic(hpartyCheckTokenVO);
                startTask(hpartyCheckTokenVO);
            }

            return RspBO.success(true);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     *
     * 加载相关的插件实体及其插件的关系实体，用于插件页面能力绑定插件时候加载选中的插件信息
     */
    @SuppressWarnings("unchecked")
    @Override
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO)
            throws ZTBusinessException {
        log.debug("查询HpartyCheck插件信息");
        // 载入插件页面显示相关的实体json表结构
        qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, hpartyCheckJson);
        // 设备能力绑定插件信息
        Map jsonMap = Maps.newHashMap();
        // The form map always carries the plugin and ability names. The credential keys are filled
        // from the bound token row, or set to empty strings when no deployment id is given.
        jsonMap.put("pluginName",abilityPluginReqBO.getPluginName());
        jsonMap.put("abilityName",abilityPluginReqBO.getAbilityName());

        // StringUtils.isEmpty on this id is true only for null or an empty string. Any other id
        // takes the lookup branch, which requires both a mapping row and a token row to exist for
        // it.
        if(!(StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId()))) {
            // 先去查询能力-插件主表
            AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
            abilityPluginHpartyCheckPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
            // The token row is reached in two steps: deployment id to token id through the mapping
            // row, then token id to credentials.
            abilityPluginHpartyCheckPO = abilityPluginHpartyCheckMapper.queryLimitOne(abilityPluginHpartyCheckPO);

            HpartyCheckTokenPO hpartyCheckTokenPO = new HpartyCheckTokenPO();
            hpartyCheckTokenPO.setHpartyCheckTokenId(abilityPluginHpartyCheckPO.getHpartyCheckTokenId());
            hpartyCheckTokenPO = hpartyCheckTokenMapper.queryLimitOne(hpartyCheckTokenPO);

            jsonMap.put(CLIENTID, hpartyCheckTokenPO.getClientId());
            jsonMap.put(CLIENTSECRET, hpartyCheckTokenPO.getClientSecret());
            jsonMap.put(USERNAME, hpartyCheckTokenPO.getUserName());
            jsonMap.put(USERPASSWORD, hpartyCheckTokenPO.getUserPassword());
            jsonMap.put(TOKENPATH, hpartyCheckTokenPO.getTokenPath());

            //主表ID传递给分表进行查询
            List<Long> list = Lists.newArrayList();
            list.add(abilityPluginReqBO.getAbilityPluginDeployId());
            abilityPluginReqBO.setAbilityPluginDeployIds(list);
        }else {
            // 查询的 abilityPluginDeployId  没有值 所有为null 或 ''
            jsonMap.put(CLIENTID, "");
            jsonMap.put(CLIENTSECRET, "");
            jsonMap.put(USERNAME, "");
            jsonMap.put(USERPASSWORD, "");
            jsonMap.put(TOKENPATH, "");
        }

        // 设备能力绑定插件基本信息
        Map paramMap = Maps.newHashMap();
        // paramMap holds the deployment id, which is null when none was given. It is returned
        // together with jsonMap and URL.
        paramMap.put(ABILITYPLUGINDEPLOYID, abilityPluginReqBO.getAbilityPluginDeployId());
        // 返回的信息中的处理步骤，未指定时默认下一步
        if (abilityPluginReqBO.getNextStep() == null){
            // Without an explicit next step the response asks for StepEnum.NEXT; otherwise the
            // caller's step is echoed back.
            return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL,
                    paramMap, jsonMap, COMPONENT_TYPE));
        }else{
            return RspBO.success(new AbilityPluginRspBO(TITLE, abilityPluginReqBO.getNextStep(), URL,
                    paramMap, jsonMap, COMPONENT_TYPE));
        }
    }

    /**
     * 删除能力-插件绑定关系
     *
     * @param object 能力-插件ID
     * @return {@link RspBO}
     * @throws ZTBusinessException 业务异常
     */
    @Override
    public RspBO handleDelete(Object object) throws ZTBusinessException {


        // 传入的是能力-插件ID
        Long abilityPluginDeployId = (Long)object;

        // 获取到要删除的 能力-插件的 关系对象 然后在删除后判断 oldtokenId 还有多少数据依赖 如果没有删除定时任务
        //【重点】旧的对象ID，判断之前的 绑定对象是否被其他设备能力 绑定
        Long hpartyCheckTokenId = abilityPluginHpartyCheckMapper.queryByAbilityPluginDeployId(abilityPluginDeployId).getHpartyCheckTokenId();

        // 删除设备映射
        abilityPluginHpartyCheckMapper.deleteHpartyCheckByPluginDeployId(abilityPluginDeployId);

        // 然后查询一下 还有没有依赖之前那个token id 如果没有，那就把定时任务 以及原对象数据 删除
        AbilityPluginHpartyCheckPO temp_query = new AbilityPluginHpartyCheckPO();
        // The token id was read before the mapping row was deleted, because afterwards it could no
        // longer be found; it is now used to count the remaining references. Example: deployments
        // 1 and 2 share token 7. Deleting 1 leaves one row, so token 7 stays; deleting 2 leaves
        // none, so the token row and job hpartyCheck-7 are removed.
        temp_query.setHpartyCheckTokenId(hpartyCheckTokenId);
        List<AbilityPluginHpartyCheckPO> temp_query_result = abilityPluginHpartyCheckMapper.queryByCond(temp_query);

        // 如果没有数据依赖他
        if (temp_query_result == null || temp_query_result.size()<1){
            // 删除  token对象
            hpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenId);

            // 动态停止定时任务
            quartzScheduleManager.removeJob(JOB_NAME_PREFIX + hpartyCheckTokenId);
        }

        // Success is reported whether or not the token row and job were removed.
        return RspBO.success(true);
    }
    /**
     * 修改能力绑定的插件属性配置
     */
    @SuppressWarnings("Duplicates")
    @Transactional(rollbackFor = ZTBusinessException.class)
    @Override
    public RspBO handleModify(Object object) throws ZTBusinessException {
        // Every failure is rethrown as ZTBusinessException, which this transaction rolls back for.
        // The new token row, the mapping update and the cleanup are therefore undone together.
        try {
            log.debug("HpartyCheckPluginHandler.handleModify：" + object);
            // The object must already be an AbilityPluginHpartyCheckReqBO; any other type fails
            // the cast and comes back as a business error.
            AbilityPluginHpartyCheckReqBO abilityPluginHpartyCheckReqBO = (AbilityPluginHpartyCheckReqBO) object;
            // 校验表单
            ValidBatchUtils.isNotEmpty(abilityPluginHpartyCheckReqBO, CLIENTID, CLIENTSECRET, USERNAME,USERPASSWORD,TOKENPATH,ABILITYPLUGINDEPLOYID);

            //通过能力-插件映射表 查出token_Id
            //【重点】旧的对象ID，判断之前的 绑定对象是否被其他设备能力 绑定
            Long hpartyCheckTokenId = abilityPluginHpartyCheckMapper.queryByAbilityPluginDeployId(abilityPluginHpartyCheckReqBO.getAbilityPluginDeployId()).getHpartyCheckTokenId();

            // 获取插件实体
            PluginRspBO pluginRspBO = pluginAPI.getPluginInfoByAbilityPluginDeployId(abilityPluginHpartyCheckReqBO.getAbilityPluginDeployId());
            // 获取插件ID
            Long pluginId = pluginRspBO.getPluginId();

            // The credentials in the request do not select a row, because the match is on plugin
            // id only. When the plugin already has a token row, the reuse branch is taken and the
            // submitted values are not written to that row.
            HpartyCheckTokenPO hpartyCheckTokenPO = isExist(pluginId,abilityPluginHpartyCheckReqBO.getClientId(),abilityPluginHpartyCheckReqBO.getClientSecret(),
                    abilityPluginHpartyCheckReqBO.getUserName(),abilityPluginHpartyCheckReqBO.getUserPassword(),abilityPluginHpartyCheckReqBO.getTokenPath());
            // 判断对象是否存在此插件Id 如果没有则生成此插件映射   如果有 则复用
            if (hpartyCheckTokenPO == null){
                // A token row for the plugin is created from the request. The deployment's
                // existing mapping row is then repointed to it rather than a new mapping row being
                // inserted.
                hpartyCheckTokenPO = BeanMapper.map(abilityPluginHpartyCheckReqBO,HpartyCheckTokenPO.class);
                hpartyCheckTokenPO.setPluginId(pluginId);
                hpartyCheckTokenPO.setCreateTime(new Date());
                hpartyCheckTokenPO.setIsRunning(1);
                hpartyCheckTokenMapper.insertSelective(hpartyCheckTokenPO);

                // 保存能力插件映射表
                AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
                abilityPluginHpartyCheckPO.setAbilityPluginDeployId(abilityPluginHpartyCheckReqBO.getAbilityPluginDeployId());
                abilityPluginHpartyCheckPO.setHpartyCheckTokenId(hpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginHpartyCheckMapper.updateByAbilityPluginDeployId(abilityPluginHpartyCheckPO);

                // Unlike handleAdd, this path refreshes and schedules without checking the
                // plugin's task switch or whether a job with that name already exists.
                HpartyCheckTokenVO hpartyCheckTokenVO = hpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(hpartyCheckTokenPO.getHpartyCheckTokenId());
                tokenRefreshLogic.doLogic(hpartyCheckTokenVO);

                startTask(hpartyCheckTokenVO);

            } else {
                // 复用
                AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO = new AbilityPluginHpartyCheckPO();
                // Reuse only repoints the mapping. If the old and the reused token ids are equal,
                // the cleanup below still finds this row and keeps the token.
                abilityPluginHpartyCheckPO.setAbilityPluginDeployId(abilityPluginHpartyCheckReqBO.getAbilityPluginDeployId());
                abilityPluginHpartyCheckPO.setHpartyCheckTokenId(hpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginHpartyCheckMapper.updateByAbilityPluginDeployId(abilityPluginHpartyCheckPO);
            }


            // 然后查询一下 还有没有依赖之前那个token id
            AbilityPluginHpartyCheckPO temp_query = new AbilityPluginHpartyCheckPO();
            // The old token id is checked after the mapping has moved away from it. If no rows
            // remain, the token row is deleted and its job removed, exactly as in handleDelete.
            temp_query.setHpartyCheckTokenId(hpartyCheckTokenId);
            List<AbilityPluginHpartyCheckPO> temp_query_result = abilityPluginHpartyCheckMapper.queryByCond(temp_query);

            // 如果没有数据依赖他
            if (temp_query_result == null || temp_query_result.size()<1){
                // 删除  token对象
                hpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenId);

                // 动态停止定时任务
                quartzScheduleManager.removeJob(JOB_NAME_PREFIX + hpartyCheckTokenId);
            }

            // The response carries the END step code and no form data.
            return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
        } catch (Exception e) {

            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());

        }
    }

    /**
     * 刷新已开启定时任务的插件token
     * @param data
     * @return
     * @throws ZTBusinessException
     */
    @Override
    public RspBO handleTokenRefresh(Object data) throws ZTBusinessException {
        try {
            // Round-tripping through JSON converts whatever map or object arrives into a
            // TokenRefreshBo.
            TokenRefreshBo tokenRefreshBo = GsonUtil.fromJson(GsonUtil.toJson(data), TokenRefreshBo.class);
            for (Long pluginId : tokenRefreshBo.getPluginIds()) {
                PluginHpartyCheckPO entity = new PluginHpartyCheckPO();
                entity.setPluginId(pluginId);
                entity = pluginHpartyCheckMapper.queryLimitOne(entity);
                // Only plugins whose task switch is ON are refreshed. A plugin with no config row
                // is skipped.
                if (entity != null && entity.getTaskSwitch().equals(AdminConstants.Switch.ON)){
                    // A plugin is refreshed here only if it has a token row and a scheduled job. A
                    // plugin whose switch is ON but has no job is skipped, not scheduled.
                    HpartyCheckTokenPO tokenPo = this.isExist(pluginId, entity.getClientId(), entity.getClientSecret(), entity.getUserName(), entity.getUserPassword()
                            , entity.getTokenPath());
                    if (!ObjectUtils.isEmpty(tokenPo) &&
                            quartzScheduleManager.checkJob(JOB_NAME_PREFIX + tokenPo.getHpartyCheckTokenId())
                    ) {
                        HpartyCheckTokenVO hpartyCheckTokenVO = hpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(tokenPo.getHpartyCheckTokenId());
                        // The refresh runs immediately, outside the schedule, and the job itself
                        // is left unchanged.
                        tokenRefreshLogic.doLogic(hpartyCheckTokenVO);
                        log.info("插件:{}  落地校验tokenId:{} 刷新完成!",entity.getPluginId(),tokenPo.getHpartyCheckTokenId());
                    }
                }
            }
            return RspBO.success("刷新完成");
        } catch (Exception e){
            // Failures are returned as an error response instead of being thrown. The first
            // failing plugin ends the loop, so later plugin ids are not refreshed.
            return RspBO.error("刷新失败：" + e.getMessage());
        }
    }

    /**
     * 判断plugin_id 在映射表中是否存在，仅按插件ID查询
     * @param pluginId
     * @return
     */
    private HpartyCheckTokenPO isExist(Long pluginId,String clientId,String clientSecret,String userName,String userPassword,String tokenPath){
        // Only the plugin id is set on the query object, so the credential and path arguments do
        // not affect the match. Callers treat a null result as meaning the plugin has no token
        // row.
        HpartyCheckTokenPO hpartyCheckTokenPO = new HpartyCheckTokenPO();
        hpartyCheckTokenPO.setPluginId(pluginId);
        return hpartyCheckTokenMapper.queryLimitOne(hpartyCheckTokenPO);
    }

    /**
     * 启动定时任务
     * @param hpartyCheckTokenVO
     */
    private void startTask(HpartyCheckTokenVO hpartyCheckTokenVO) {
        // The job is keyed by JOB_NAME_PREFIX and the token id and runs TokenRefreshTask at the VO's refresh
        // interval, with the VO passed as its data.
        quartzScheduleManager.addJob(JOB_NAME_PREFIX + hpartyCheckTokenVO.getHpartyCheckTokenId(),
                TokenRefreshTask.class, hpartyCheckTokenVO.getRefreshInterval(), hpartyCheckTokenVO);

    }

    /**
     * 保存token配置并立即获取token信息
     * @param pluginHpartyCheckReqBO
     */
    public void execute(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // Creates or updates the plugin's token row from the request, then refreshes the token
        // once. The scheduler is not touched here.
        HpartyCheckTokenPO hpartyCheckTokenPO = isExist(pluginHpartyCheckReqBO.getPluginId(), pluginHpartyCheckReqBO.getClientId(),
                pluginHpartyCheckReqBO.getClientSecret(), pluginHpartyCheckReqBO.getUserName(), pluginHpartyCheckReqBO.getUserPassword(),
                pluginHpartyCheckReqBO.getTokenPath());
        PluginHpartyCheckPO pluginHpartyCheckPO = new PluginHpartyCheckPO();
        pluginHpartyCheckPO.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        // The stored plugin config is read only for its token path, which is used when an existing
        // token row is updated.
        pluginHpartyCheckPO = pluginHpartyCheckMapper.queryLimitOne(pluginHpartyCheckPO);
        if (!ObjectUtils.isEmpty(hpartyCheckTokenPO)) {
            Long hpartyCheckTokenId = hpartyCheckTokenPO.getHpartyCheckTokenId();
            // On update the row is rebuilt from the request but keeps its id, and it takes the
            // token path from the stored config rather than from the request. If no config row
            // exists, setTokenPath fails.
            hpartyCheckTokenPO = BeanMapper.map(pluginHpartyCheckReqBO, HpartyCheckTokenPO.class);
            hpartyCheckTokenPO.setTokenPath(pluginHpartyCheckPO.getTokenPath());
            hpartyCheckTokenPO.setIsRunning(1);
            hpartyCheckTokenPO.setHpartyCheckTokenId(hpartyCheckTokenId);
            hpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenPO);
        } else {
            // On insert the token path, like the other fields, comes from the request, and
            // createTime is set only in this branch.
            hpartyCheckTokenPO = BeanMapper.map(pluginHpartyCheckReqBO, HpartyCheckTokenPO.class);
            hpartyCheckTokenPO.setIsRunning(1);
            hpartyCheckTokenPO.setCreateTime(new Date());
            hpartyCheckTokenMapper.insertSelective(hpartyCheckTokenPO);
        }

        // The id on the PO selects the VO for the refresh. On update it was set explicitly; on
        // insert it is the id the PO carries after insertSelective, as in handleAdd.
        HpartyCheckTokenVO hpartyCheckTokenVO = hpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(hpartyCheckTokenPO.getHpartyCheckTokenId());
        tokenRefreshLogic.doLogic(hpartyCheckTokenVO);
    }

    /**
     * 根据定时任务开关操作定时任务
     * @param pluginHpartyCheckReqBO
     */
    public void dealTask(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // Nothing happens for a plugin without a token row, so execute or handleAdd must have
        // created one before a job can start. Turning the switch OFF only removes the job; the
        // token row and its mappings stay.
        HpartyCheckTokenPO hpartyCheckTokenPO = isExist(pluginHpartyCheckReqBO.getPluginId(), pluginHpartyCheckReqBO.getClientId(),
                pluginHpartyCheckReqBO.getClientSecret(), pluginHpartyCheckReqBO.getUserName(), pluginHpartyCheckReqBO.getUserPassword(),
                pluginHpartyCheckReqBO.getTokenPath());
        // 根据 定时任务开关处理定时任务
        if (pluginHpartyCheckReqBO.getTaskSwitch().equals(AdminConstants.Switch.OFF)){
            // 停掉定时任务

            // 验证之前是否关闭  之前定时开启 进行 去除
            if (hpartyCheckTokenPO != null){
                //停止定时任务
                quartzScheduleManager.removeJob(JOB_NAME_PREFIX + hpartyCheckTokenPO.getHpartyCheckTokenId());
            }
        } else {
            // 开启定时任务
            if (hpartyCheckTokenPO != null){
                // Any switch value other than OFF reaches this point. An existing job is replaced
                // using the VO's current interval and data. A missing job is added only when the
                // row is marked running, and no immediate refresh is done, unlike the callers of
                // startTask.
                HpartyCheckTokenVO hpartyCheckTokenVO = hpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(hpartyCheckTokenPO.getHpartyCheckTokenId());
                if(quartzScheduleManager.checkJob(JOB_NAME_PREFIX + hpartyCheckTokenVO.getHpartyCheckTokenId())) {
                    //修改并重启定时任务
                    quartzScheduleManager.modifyJob(JOB_NAME_PREFIX + hpartyCheckTokenVO.getHpartyCheckTokenId(),
                            TokenRefreshTask.class, hpartyCheckTokenVO.getRefreshInterval(), hpartyCheckTokenVO);
                } else {
                    // 之前关闭 现在定时开启，进行加定时任务
                    if (hpartyCheckTokenPO.getIsRunning().equals(1)) {
                        // 启动任务
                        quartzScheduleManager.addJob(JOB_NAME_PREFIX + hpartyCheckTokenVO.getHpartyCheckTokenId(),
                                TokenRefreshTask.class, hpartyCheckTokenVO.getRefreshInterval(), hpartyCheckTokenVO);
                    }
                }
            }
        }
    }

}
