/*
 * Manages the binding between ability deployments and shared token-refresh records, and the Quartz
 * jobs that refresh those tokens. Add and modify find a token record by plugin id plus the five
 * credential fields through isExist, reuse it or insert a new one, then point the deployment's
 * link row at it. A token that needs a job first gets one immediate refresh through
 * G3PLusTokenRefreshLogic.doLogic, and then startTask schedules it. Delete and modify remove a
 * token record and its job once no link row refers to it any more. The plugin-level entry points
 * execute and dealTask refresh tokens and switch jobs on or off.
 */
package com.quanovio.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.AbilityPluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.mapper.G3PlusAbilityProvideDeployMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.AbilityPluginG3PlusHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.req.PluginG3PlusHpartyCheckReqBO;
import com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.model.vo.G3PlusHpartyCheckTokenVO;
import com.quanovio.plugin.task.G3PLusTokenRefreshLogic;
import com.quanovio.plugin.task.G3PlusTokenRefreshTask;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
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
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Handler for plugin type "g3PlusHPC" at the ability position. Deployments of one plugin share one
 * token record when the plugin id, client id, client secret, user name, password and token path
 * all match. Link rows tie each abilityPluginDeployId to one hpartyCheckTokenId. Scheduler jobs
 * are keyed by JOB_NAME_PREFIX and the token id, apart from the other plugins' jobs of the one
 * scheduler.
 */
@Component
@PluginTypeHandlerType(value = "g3PlusHPC", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class AbilityG3PlusHpartyCheckHandler extends AbstractPluginHandler<Object> {
    private static final Logger logger = LogManager.getLogger(AbilityG3PlusHpartyCheckHandler.class);

    /**
     * Update endpoint handed back to the page in every AbilityPluginRspBO built by
     * handleGetAbilityPlugin.
     */
    private static final String URL = "/ability/updatePluginG3PlusHpartyCheck";
    private static final String TITLE = "落地校验绑定关系扩展信息";
    private static final String COMPONENT_TYPE = "plugin-binding-luodi";
    /**
     * Prefix of every scheduler job name built here; the suffix is the hpartyCheckTokenId, so job
     * "g3PlusHPC-7" belongs to token record 7.
     */
    public static final String JOB_NAME_PREFIX = "g3PlusHPC-";

    @Resource
    private QryPluginJsonService qryPluginJsonService;
    /**
     * Form template passed to qryPluginJsonService.getAbilityPlugin when the ability-side plugin
     * page is built.
     */
    @Value("classpath:data/ability-plugin-hparty-check.json")
    private org.springframework.core.io.Resource hpartyCheckJson;

    @Resource
    AbilityPluginG3PlusHpartyCheckMapper abilityPluginG3PlusHpartyCheckMapper;
    @Resource
    PluginG3PlusHpartyCheckMapper pluginG3PlusHpartyCheckMapper;
    @Resource
    G3PlusAbilityProvideDeployMapper g3PlusAbilityProvideDeployMapper;
    @Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;
    /**
     * Each job check, add, modify and remove in this class goes through this manager, keyed by the
     * prefixed token id.
     */
    @Resource
    QuartzScheduleManager quartzG3PlusScheduleManager;
    @Resource
    PluginAPI pluginAPI;
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    @Resource
    G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper;
    @Resource
    CacheClient cacheClient;

    /**
     * Expects a Map holding abilityPluginDeployId and pluginId. Any failure inside the try is
     * logged and rethrown as ZTBusinessException with the same message.
     */
    @Transactional
    @Override
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 处理插件保存操作");
        try {
            Map<String, Object> objectMap = (Map<String, Object>) object;
            // Concatenating with "" lets both a Long and a numeric String parse, e.g. 42L or "42"
            // both give 42. A missing key gives "null", so parseLong throws.
            Long abilityPluginDeployId = Long.parseLong(objectMap.get("abilityPluginDeployId") + "");
            Long pluginId = Long.parseLong(objectMap.get("pluginId") + "");

            //获取插件信息
            PluginG3PlusHpartyCheckPO pluginG3PlusHpartyCheckPO = new PluginG3PlusHpartyCheckPO();
            pluginG3PlusHpartyCheckPO.setPluginId(pluginId);
            // Only pluginId is set on the probe, so this loads the plugin-level settings. Their
            // credentials and tokenPath form the lookup key for the shared token record.
            pluginG3PlusHpartyCheckPO = pluginG3PlusHpartyCheckMapper.queryLimitOne(pluginG3PlusHpartyCheckPO);
            //查询现有token运营试用表是否存在
            G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = isExist(pluginId, pluginG3PlusHpartyCheckPO.getClientId(), pluginG3PlusHpartyCheckPO.getClientSecret(),
                    pluginG3PlusHpartyCheckPO.getUserName(), pluginG3PlusHpartyCheckPO.getUserPassword(), pluginG3PlusHpartyCheckPO.getTokenPath());
            // No token record has this plugin id and these five credential values yet, so one is
            // created from the plugin settings.
            if (g3PlusHpartyCheckTokenPO == null) {
                //不存在，添加新token实例
                g3PlusHpartyCheckTokenPO = BeanMapper.map(pluginG3PlusHpartyCheckPO, G3PlusHpartyCheckTokenPO.class);
                //新token实例设为运行中
                g3PlusHpartyCheckTokenPO.setIsRunning(1);
                // The generated hpartyCheckTokenId is read back from this PO on the next lines, so
                // the insert has to fill it in.
                g3PlusHpartyCheckTokenMapper.insertSelective(g3PlusHpartyCheckTokenPO);

                AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
                abilityPluginG3PlusHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
                abilityPluginG3PlusHpartyCheckPO.setHpartyCheckTokenId(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginG3PlusHpartyCheckMapper.insertSelective(abilityPluginG3PlusHpartyCheckPO);
            } else {
                //已存在，建立新关联记录
                AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
                // Another deployment already uses a token record with the same key, so this
                // deployment only gets a link row to it.
                abilityPluginG3PlusHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);
                abilityPluginG3PlusHpartyCheckPO.setHpartyCheckTokenId(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginG3PlusHpartyCheckMapper.insertSelective(abilityPluginG3PlusHpartyCheckPO);

            }
            //启动定时任务
            if (pluginG3PlusHpartyCheckPO.getTaskSwitch().equals(AdminConstants.Switch.ON)
                    && !quartzG3PlusScheduleManager.checkJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId())) {
                // The job starts only when the plugin's taskSwitch is ON and no job with this name
                // exists, so a second deployment sharing a token never schedules it twice. The VO
                // loaded here carries the refreshInterval that startTask uses.
                G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO = g3PlusHpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                // Refreshes the token once right away, so the deployment does not wait a full
                // interval for its first token.
                G3PLusTokenRefreshLogic.doLogic(g3PlusHpartyCheckTokenMapper, abilityPluginG3PlusHpartyCheckMapper,
                        g3PlusAbilityProvideDeployMapper, g3PlusHpartyCheckAppendMapper, cacheClient, g3PlusHpartyCheckTokenVO, pluginAPI);
                //启动定时任务
                startTask(g3PlusHpartyCheckTokenVO);
            }
            return RspBO.success(true);
        } catch (Exception e) {
            // Every exception, checked or not, leaves this method as ZTBusinessException, which
            // the @Transactional boundary sees.
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Builds the data for the binding form. With an existing deployment id it fills in the
     * credentials stored on the linked token record; otherwise it returns blank fields.
     */
    @Override
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 获取能力落地校验插件信息");

        logger.debug("查询G3PlusHpartyCheck插件信息");
        // Called before pluginName and abilityName are read from abilityPluginReqBO on the
        // following lines.
        qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, hpartyCheckJson);

        Map jsonMap = Maps.newHashMap();
        jsonMap.put("pluginName", abilityPluginReqBO.getPluginName());
        jsonMap.put("abilityName", abilityPluginReqBO.getAbilityName());

        // StringUtils.isEmpty is true for a null id, so a present id means edit mode and a null
        // one means a new binding.
        if (!StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId())) {
            AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
            abilityPluginG3PlusHpartyCheckPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
            abilityPluginG3PlusHpartyCheckPO = abilityPluginG3PlusHpartyCheckMapper.queryLimitOne(abilityPluginG3PlusHpartyCheckPO);

            G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = new G3PlusHpartyCheckTokenPO();
            g3PlusHpartyCheckTokenPO.setHpartyCheckTokenId(abilityPluginG3PlusHpartyCheckPO.getHpartyCheckTokenId());
            g3PlusHpartyCheckTokenPO = g3PlusHpartyCheckTokenMapper.queryLimitOne(g3PlusHpartyCheckTokenPO);

            jsonMap.put("clientId", g3PlusHpartyCheckTokenPO.getClientId());
            jsonMap.put("clientSecret", g3PlusHpartyCheckTokenPO.getClientSecret());
            jsonMap.put("userName", g3PlusHpartyCheckTokenPO.getUserName());
            jsonMap.put("userPassword", g3PlusHpartyCheckTokenPO.getUserPassword());
            jsonMap.put("tokenPath", g3PlusHpartyCheckTokenPO.getTokenPath());

            // The single deployment id is also set as a one-element abilityPluginDeployIds list on
            // the request.
            List<Long> list = Lists.newArrayList();
            list.add(abilityPluginReqBO.getAbilityPluginDeployId());
            abilityPluginReqBO.setAbilityPluginDeployIds(list);
        } else {
            // Empty strings rather than absent keys, so the form gets every credential field
            // either way.
            jsonMap.put("clientId", "");
            jsonMap.put("clientSecret", "");
            jsonMap.put("userName", "");
            jsonMap.put("userPassword", "");
            jsonMap.put("tokenPath", "");
        }

        Map paramMap = Maps.newHashMap();
        paramMap.put("abilityPluginDeployId", abilityPluginReqBO.getAbilityPluginDeployId());

        // With no nextStep in the request the response defaults to StepEnum.NEXT; otherwise the
        // request's step is echoed back.
        if (abilityPluginReqBO.getNextStep() == null) {
            return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap, jsonMap, COMPONENT_TYPE));
        }
        return RspBO.success(new AbilityPluginRspBO(TITLE, abilityPluginReqBO.getNextStep(), URL, paramMap, jsonMap, COMPONENT_TYPE));
    }

    /**
     * The argument must be the Long abilityPluginDeployId. The shared token record and its job are
     * removed only when this deployment was its last link.
     */
    @Override
    public RspBO handleDelete(Object object) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 删除插件");
        Long abilityPluginDeployId = (Long) object;

        // The token id is read before the link row is deleted, since the row is the only path from
        // the deployment to its token.
        Long hpartyCheckTokenId = abilityPluginG3PlusHpartyCheckMapper.queryByAbilityPluginDeployId(abilityPluginDeployId).getHpartyCheckTokenId();
        abilityPluginG3PlusHpartyCheckMapper.deleteHpartyCheckByPluginDeployId(abilityPluginDeployId);

        //如果是最后一条关联token记录，就删除，重置触发器，重置token运营试用表
        AbilityPluginG3PlusHpartyCheckPO temp_query = new AbilityPluginG3PlusHpartyCheckPO();
        temp_query.setHpartyCheckTokenId(hpartyCheckTokenId);
        // Only hpartyCheckTokenId is set, so this lists the links still on that token. Example:
        // token 7 linked to deployments 1 and 2; deleting 1 leaves one row and nothing else
        // changes, deleting 2 next leaves none, so record 7 and job "g3PlusHPC-7" are removed.
        List<AbilityPluginG3PlusHpartyCheckPO> temp_query_result = abilityPluginG3PlusHpartyCheckMapper.queryByCond(temp_query);
        if (temp_query_result == null || temp_query_result.size() < 1) {
            g3PlusHpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenId);
            quartzG3PlusScheduleManager.removeJob(JOB_NAME_PREFIX + hpartyCheckTokenId);
        }
        return RspBO.success(true);
    }

    /**
     * Since the catch wraps every failure in ZTBusinessException, rollbackFor makes any failure
     * here roll back the inserts and link updates.
     */
    @Transactional(rollbackFor = {ZTBusinessException.class})
    @Override
    public RspBO handleModify(Object object) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 处理插件修改操作 ");
        try {
            logger.debug("AbilityG3PlusHpartyCheckHandler.handleModify：" + object);
            AbilityPluginG3PlusHpartyCheckReqBO abilityPluginG3PlusHpartyCheckReqBO = (AbilityPluginG3PlusHpartyCheckReqBO) object;

            // All six fields must be filled before any lookup, since they form the key for isExist
            // and the link update.
            ValidBatchUtils.isNotEmpty(abilityPluginG3PlusHpartyCheckReqBO, "clientId", "clientSecret", "userName", "userPassword", "tokenPath", "abilityPluginDeployId");

            //获取之前关联的token真实id
            Long hpartyCheckTokenId = abilityPluginG3PlusHpartyCheckMapper.queryByAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckReqBO.getAbilityPluginDeployId()).getHpartyCheckTokenId();
            //获取新的pluginId
            PluginRspBO pluginRspBO = pluginAPI.getPluginInfoByAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckReqBO.getAbilityPluginDeployId());
            Long pluginId = pluginRspBO.getPluginId();

            //查询现有token运营试用表是否存在
            G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = isExist(pluginId, abilityPluginG3PlusHpartyCheckReqBO.getClientId(), abilityPluginG3PlusHpartyCheckReqBO.getClientSecret(),
                    abilityPluginG3PlusHpartyCheckReqBO.getUserName(), abilityPluginG3PlusHpartyCheckReqBO.getUserPassword(), abilityPluginG3PlusHpartyCheckReqBO.getTokenPath());
            // The submitted credentials match no record, so a new token record is built from the
            // request with pluginId and createTime set explicitly.
            if (g3PlusHpartyCheckTokenPO == null) {
                //不存在，添加新token实例
                g3PlusHpartyCheckTokenPO = BeanMapper.map(abilityPluginG3PlusHpartyCheckReqBO, G3PlusHpartyCheckTokenPO.class);
                g3PlusHpartyCheckTokenPO.setPluginId(pluginId);
                g3PlusHpartyCheckTokenPO.setCreateTime(new Date());
                //新token实例设为运行中
                g3PlusHpartyCheckTokenPO.setIsRunning(1);
                g3PlusHpartyCheckTokenMapper.insertSelective(g3PlusHpartyCheckTokenPO);

                //修改原关联，修改成新的token实例的id
                AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
                abilityPluginG3PlusHpartyCheckPO.setAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckReqBO.getAbilityPluginDeployId());
                abilityPluginG3PlusHpartyCheckPO.setHpartyCheckTokenId(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                // Repoints the existing link row by deployment id rather than inserting, so each
                // deployment keeps exactly one link.
                abilityPluginG3PlusHpartyCheckMapper.updateByAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckPO);

                //执行刷新逻辑
                G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO = g3PlusHpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                // A new record is refreshed and scheduled here without checking taskSwitch or an
                // existing job, unlike handleAdd.
                G3PLusTokenRefreshLogic.doLogic(g3PlusHpartyCheckTokenMapper, abilityPluginG3PlusHpartyCheckMapper,
                        g3PlusAbilityProvideDeployMapper, g3PlusHpartyCheckAppendMapper, cacheClient, g3PlusHpartyCheckTokenVO, pluginAPI);
                //启动定时任务
                startTask(g3PlusHpartyCheckTokenVO);
            } else {
                //已存在，修改原关联到该token实例
                AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
                // The matched record is linked as it stands; no refresh runs and no job is started
                // on this branch.
                abilityPluginG3PlusHpartyCheckPO.setAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckReqBO.getAbilityPluginDeployId());
                abilityPluginG3PlusHpartyCheckPO.setHpartyCheckTokenId(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                abilityPluginG3PlusHpartyCheckMapper.updateByAbilityPluginDeployId(abilityPluginG3PlusHpartyCheckPO);
            }


            //如果token运营试用表没有关联，则删除
            AbilityPluginG3PlusHpartyCheckPO temp_query = new AbilityPluginG3PlusHpartyCheckPO();
            // If the credentials did not change, isExist found the old record and the link still
            // points to it, so this query finds the row and nothing is deleted.
            temp_query.setHpartyCheckTokenId(hpartyCheckTokenId);
            List<AbilityPluginG3PlusHpartyCheckPO> temp_query_result = abilityPluginG3PlusHpartyCheckMapper.queryByCond(temp_query);
            if (temp_query_result == null || temp_query_result.size() < 1) {
                g3PlusHpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenId);
                quartzG3PlusScheduleManager.removeJob(JOB_NAME_PREFIX + hpartyCheckTokenId);
            }
            // StepEnum.END tells the page the binding flow is finished.
            return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }

    }

    /**
     * 查询token记录表是否存在，如果存在返回实体，不存在返回空
     */
    private G3PlusHpartyCheckTokenPO isExist(Long pluginId, String clientId, String clientSecret,
                                             String userName, String userPassword, String tokenPath) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 查询token记录表是否存在，如果存在返回实体，不存在返回空");
        // All six fields are set on the probe, so a record matches only when every one of them
        // matches; queryLimitOne gives that record or null.
        G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = new G3PlusHpartyCheckTokenPO();
        g3PlusHpartyCheckTokenPO.setPluginId(pluginId);
        g3PlusHpartyCheckTokenPO.setClientId(clientId);
        g3PlusHpartyCheckTokenPO.setUserName(userName);
        g3PlusHpartyCheckTokenPO.setUserPassword(userPassword);
        g3PlusHpartyCheckTokenPO.setTokenPath(tokenPath);
        g3PlusHpartyCheckTokenPO.setClientSecret(clientSecret);

        return g3PlusHpartyCheckTokenMapper.queryLimitOne(g3PlusHpartyCheckTokenPO);
    }

    //启动定时任务
    private void startTask(G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 启动定时任务");
        // The job name is JOB_NAME_PREFIX and the token id, the same key that checkJob, modifyJob and
        // removeJob use. The interval comes from refreshInterval.
        quartzG3PlusScheduleManager.addJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), G3PlusTokenRefreshTask.class, g3PlusHpartyCheckTokenVO.getRefreshInterval(), g3PlusHpartyCheckTokenVO);
    }

    /**
     * Plugin-level path: finds or creates the token record for the given settings and refreshes it
     * once, without adding a job.
     */
    public void execute(PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 核心execute");
        G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = isExist(pluginG3PlusHpartyCheckReqBO.getPluginId(), pluginG3PlusHpartyCheckReqBO.getClientId(), pluginG3PlusHpartyCheckReqBO.getClientSecret()
                , pluginG3PlusHpartyCheckReqBO.getUserName(), pluginG3PlusHpartyCheckReqBO.getUserPassword(), pluginG3PlusHpartyCheckReqBO.getTokenPath());
        if (g3PlusHpartyCheckTokenPO == null) {
            g3PlusHpartyCheckTokenPO = BeanMapper.map(pluginG3PlusHpartyCheckReqBO, G3PlusHpartyCheckTokenPO.class);
            //新的token实例设为暂停，不启动定时任务
            g3PlusHpartyCheckTokenPO.setIsRunning(0);
            g3PlusHpartyCheckTokenMapper.insertSelective(g3PlusHpartyCheckTokenPO);
        }
        // Runs for an existing record too, so every call refreshes the token once.
        G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO = g3PlusHpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
        G3PLusTokenRefreshLogic.doLogic(g3PlusHpartyCheckTokenMapper, abilityPluginG3PlusHpartyCheckMapper,
                g3PlusAbilityProvideDeployMapper, g3PlusHpartyCheckAppendMapper, cacheClient, g3PlusHpartyCheckTokenVO, pluginAPI);

    }

    /**
     * 处理定时任务
     */
    public void dealTask(PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 处理任务");
        //查询现有token运营试用表是否存在
        G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = isExist(pluginG3PlusHpartyCheckReqBO.getPluginId(), pluginG3PlusHpartyCheckReqBO.getClientId(), pluginG3PlusHpartyCheckReqBO.getClientSecret()
                , pluginG3PlusHpartyCheckReqBO.getUserName(), pluginG3PlusHpartyCheckReqBO.getUserPassword(), pluginG3PlusHpartyCheckReqBO.getTokenPath());
        //如果关闭定时任务
        if (pluginG3PlusHpartyCheckReqBO.getTaskSwitch().equals(AdminConstants.Switch.OFF)) {
            //如果token实例记录存在，就关
            if (g3PlusHpartyCheckTokenPO != null) {
                // Switching OFF only removes the job; the token record, its links and its
                // isRunning value stay as they are.
                quartzG3PlusScheduleManager.removeJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
            }
        } else {//如果打开定时任务
            // With no record matching these credentials, switching ON does nothing.
            if (g3PlusHpartyCheckTokenPO != null) {
                G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO = g3PlusHpartyCheckTokenMapper.queryByHpartyCheckTokenIdForTask(g3PlusHpartyCheckTokenPO.getHpartyCheckTokenId());
                //如果有定时任务，就改
                if (quartzG3PlusScheduleManager.checkJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId())) {
                    // An existing job is rescheduled with the refreshInterval now stored for the
                    // record.
                    quartzG3PlusScheduleManager.modifyJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), G3PlusTokenRefreshTask.class, g3PlusHpartyCheckTokenVO.getRefreshInterval(), g3PlusHpartyCheckTokenVO);
                } else {
                    //如果没有定时任务，并且token实例记录是在运行中，那就启动
                    if (g3PlusHpartyCheckTokenPO.getIsRunning().equals(1)) {
                        // A missing job is added only when isRunning is 1, so records created by
                        // execute with 0 stay unscheduled.
                        quartzG3PlusScheduleManager.addJob(JOB_NAME_PREFIX + g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), G3PlusTokenRefreshTask.class, g3PlusHpartyCheckTokenVO.getRefreshInterval(), g3PlusHpartyCheckTokenVO);
                    }
                }

            }

        }
    }


}
