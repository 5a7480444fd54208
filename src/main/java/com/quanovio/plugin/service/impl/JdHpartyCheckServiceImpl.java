/*
 * Backs manual and scheduled refresh of stored account tokens per plugin, along with account
 * create, update and delete and status changes. Plugin settings come from
 * PluginJdHpartyCheckMapper and token rows from JdHpartyCheckTokenMapper. Every refresh goes
 * through JdTokenRefreshLogic.doLogic with the same injected mappers and APIs, whether it covers
 * all rows (executeAll), one row (execute) or a row just written (put, modify). start and stop
 * persist the task switch and add or remove a scheduler job named JOB_PREFIX plus the plugin's
 * client id. The isRunning column holds the status: put and checkIn set 1, checkOut sets 0, delete
 * sets 3, and executeAll refreshes only rows at 1 or 2.
 */
package com.quanovio.plugin.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.AbilityPluginJdHpartyCheckMapper;
import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.JdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.plugin.service.JdHpartyCheckService;
import com.quanovio.plugin.task.JdTokenRefreshLogic;
import com.quanovio.plugin.task.JdTokenRefreshTask;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.ZookeeperAPI;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.SqlUtil;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class JdHpartyCheckServiceImpl implements JdHpartyCheckService {

    // 排序字段只允许列名字符，避免拼入SQL
    private static final Pattern SORT_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");

    private Logger log = LogManager.getLogger(JdHpartyCheckServiceImpl.class);

    @Resource
    private PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;
    @Resource
    private JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;
    /**
     * This mapper and the two APIs below are not called here; they are only passed through to
     * JdTokenRefreshLogic.doLogic.
     */
    @Resource
    AbilityPluginJdHpartyCheckMapper abilityPluginJdHpartyCheckMapper;
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    @Resource
    ZookeeperAPI zookeeperAPI;

    @Resource
    QuartzScheduleManager quartzScheduleManager;

    /**
     * 手动刷新指定计划内的所有token 数据
     *
     * @param pluginJdHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO executeAll(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO) {
        // The plugin row is read once and shared by every per-token refresh below.
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(pluginJdHpartyCheckTaskReqBO.getPluginId());

        JdHpartyCheckTokenPO jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
        jdHpartyCheckTokenPO.setPluginId(pluginJdHpartyCheckTaskReqBO.getPluginId());
        // A PO with only pluginId set serves as the query condition, selecting every token row of
        // that plugin.
        List<JdHpartyCheckTokenPO> jdHpartyCheckTokenPOS = jdHpartyCheckTokenMapper.queryByCond(jdHpartyCheckTokenPO);
        // Refreshes run on a parallel stream, so doLogic calls may overlap and finish in any
        // order. Rows at 0 (checkOut) or 3 (delete) are skipped, and a null status throws
        // NullPointerException when it is unboxed for the comparison.
        jdHpartyCheckTokenPOS.stream().parallel()
                .filter(jd -> 1 == jd.getIsRunning() || 2 == jd.getIsRunning())
                .forEach(jdToken -> JdTokenRefreshLogic.doLogic(jdHpartyCheckTokenMapper,
                        abilityPluginJdHpartyCheckMapper,abilityPluginDeployApi,zookeeperAPI,pluginJdHpartyCheckPO,jdToken));

        return RspBO.success(true);
    }

    /**
     * 手动刷新指定计划内的指定token 数据
     *
     * @param pluginJdHpartyCheckTokenTaskReqBO
     * @return
     */
    @Override
    public RspBO execute(PluginJdHpartyCheckTokenTaskReqBO pluginJdHpartyCheckTokenTaskReqBO) {
        // No status filter is applied here, so a row at any status is refreshed; an unknown id
        // yields null, and the next line then throws NullPointerException.
        JdHpartyCheckTokenPO jdToken = jdHpartyCheckTokenMapper.queryByHpartyCheckTokenId(pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenId());
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(jdToken.getPluginId());
        JdTokenRefreshLogic.doLogic(jdHpartyCheckTokenMapper,
                abilityPluginJdHpartyCheckMapper,abilityPluginDeployApi,zookeeperAPI,pluginJdHpartyCheckPO,jdToken);
        return RspBO.success(true);
    }

    /**
     * 启动指定计划定时任务
     *
     * @param pluginJdHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO start(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO) {
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(pluginJdHpartyCheckTaskReqBO.getPluginId());
        Boolean jobExists = quartzScheduleManager.checkJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId());
        if (!jobExists) {
            // In both branches the switch is persisted as 1 before the job is scheduled.
            pluginJdHpartyCheckPO.setTaskSwitch(1);
            pluginJdHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginJdHpartyCheckPO);
            // The job is registered with the plugin's refresh interval and plugin id; its name is
            // JOB_PREFIX plus the client id.
            quartzScheduleManager.addJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId(), JdTokenRefreshTask.class, pluginJdHpartyCheckPO.getRefreshInterval(), pluginJdHpartyCheckPO.getPluginId());
        } else {
            pluginJdHpartyCheckPO.setTaskSwitch(1);
            pluginJdHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginJdHpartyCheckPO);
            // An existing job is removed and added again rather than kept, so a changed refresh
            // interval takes effect when start is called.
            quartzScheduleManager.removeJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId());
            quartzScheduleManager.addJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId(), JdTokenRefreshTask.class, pluginJdHpartyCheckPO.getRefreshInterval(), pluginJdHpartyCheckPO.getPluginId());
        }

        return RspBO.success(true);
    }

    /**
     * 停止指定计划定时任务
     *
     * @param pluginJdHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO stop(PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO) {
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(pluginJdHpartyCheckTaskReqBO.getPluginId());
        Boolean jobExists = quartzScheduleManager.checkJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId());
        // The switch is set to 0 and saved whether or not a job exists; the job is removed only
        // when checkJob reports one.
        if (jobExists) {
            pluginJdHpartyCheckPO.setTaskSwitch(0);
            pluginJdHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginJdHpartyCheckPO);
            quartzScheduleManager.removeJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId());
        } else {
            pluginJdHpartyCheckPO.setTaskSwitch(0);
            pluginJdHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginJdHpartyCheckPO);
        }
        return RspBO.success(true);
    }

    /**
     * 查询所有JdHpartyCheckToken
     *
     * @param pluginJdHpartyCheckTokenReqBO
     * @return
     */
    @Override
    public RspBO getPluginExtInfoList(PluginJdHpartyCheckTokenReqBO pluginJdHpartyCheckTokenReqBO) {
        // 排序规则
        StringBuilder order = new StringBuilder();
        // sortName is used only if it matches the column-name pattern, and sortOrder is appended
        // only when it is asc or desc in any case. For example, "create_time" with "DESC" gives
        // "create_time DESC", and "create_time" with "down" gives just "create_time".
        if (pluginJdHpartyCheckTokenReqBO.getSortName() != null
                && SORT_NAME_PATTERN.matcher(pluginJdHpartyCheckTokenReqBO.getSortName()).matches()) {
            order.append(pluginJdHpartyCheckTokenReqBO.getSortName());
            if (pluginJdHpartyCheckTokenReqBO.getSortOrder() != null
                    && ("asc".equalsIgnoreCase(pluginJdHpartyCheckTokenReqBO.getSortOrder())
                    || "desc".equalsIgnoreCase(pluginJdHpartyCheckTokenReqBO.getSortOrder()))) {
                order.append(" ");
                order.append(pluginJdHpartyCheckTokenReqBO.getSortOrder());
            }
        } else {
            // When sortName is missing or rejected, the default order is used and sortOrder is
            // ignored.
            order.append(SqlUtil.getDefaultOrderBy());
        }
        // PageHelper applies the paging and order to the next query run on this thread, so the
        // mapper call must follow directly; afterwards page.getTotal holds the unpaged row count.
        Page page = PageHelper.startPage(pluginJdHpartyCheckTokenReqBO.getPageNo(), pluginJdHpartyCheckTokenReqBO.getPageSize(), order.toString());

        List<JdHpartyCheckTokenPO> jdHpartyCheckTokenPOS = jdHpartyCheckTokenMapper.queryByPluginId(pluginJdHpartyCheckTokenReqBO.getPluginId());

        // RspPage takes the page size before the page number.
        RspPage rspPage = new RspPage(pluginJdHpartyCheckTokenReqBO.getPageSize(), pluginJdHpartyCheckTokenReqBO.getPageNo(), jdHpartyCheckTokenPOS, page.getTotal());
        RspBO rspBO = RspBO.success(rspPage);

        // 结果中含账号密码，只记录总数
        log.debug("《《《《《《出参：{}", page.getTotal());
        return rspBO;
    }

    /**
     * 申请账号
     *
     * @param jdHpartyCheckTokenReqBO
     * @return
     */
    @Override
    public ResponseVO put(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBO) {

        // As in the sync handler, the plugin id comes from the first scheduled plugin row, and an
        // empty list throws IndexOutOfBoundsException.
        List<PluginJdHpartyCheckPO> pluginJdHpartyCheckPOS = pluginJdHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginJdHpartyCheckPOS.get(0).getPluginId();
        // The lookup key is plugin id plus orgid: when a row is found it is updated, otherwise a
        // new row is inserted.
        JdHpartyCheckTokenPO jdHpartyCheckTokenPO = jdHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId,jdHpartyCheckTokenReqBO.getOrgid());

        if (jdHpartyCheckTokenPO != null) {
            jdHpartyCheckTokenPO.setUpdateTime(new Date());
            jdHpartyCheckTokenPO.setUserName(jdHpartyCheckTokenReqBO.getUsername());
            jdHpartyCheckTokenPO.setUserPassword(jdHpartyCheckTokenReqBO.getPassword());
            jdHpartyCheckTokenPO.setCompanyName(jdHpartyCheckTokenReqBO.getCompanyName());
            // On the update path the status is reset to 1, so an account earlier set to 0 or 3
            // becomes active again.
            jdHpartyCheckTokenPO.setIsRunning(1);
            jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
        } else {
            jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
            jdHpartyCheckTokenPO.setPluginId(pluginId);
            jdHpartyCheckTokenPO.setCreateTime(new Date());
            jdHpartyCheckTokenPO.setUserName(jdHpartyCheckTokenReqBO.getUsername());
            jdHpartyCheckTokenPO.setUserPassword(jdHpartyCheckTokenReqBO.getPassword());
            jdHpartyCheckTokenPO.setOrgid(jdHpartyCheckTokenReqBO.getOrgid());
            jdHpartyCheckTokenPO.setCompanyName(jdHpartyCheckTokenReqBO.getCompanyName());
            jdHpartyCheckTokenPO.setIsRunning(1);
            jdHpartyCheckTokenMapper.insertSelective(jdHpartyCheckTokenPO);

        }

        // The row is re-read after the write so that both branches pass the stored row to the
        // refresh.
        JdHpartyCheckTokenPO jdToken = jdHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId,jdHpartyCheckTokenReqBO.getOrgid());
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(jdToken.getPluginId());
        JdTokenRefreshLogic.doLogic(jdHpartyCheckTokenMapper,
                abilityPluginJdHpartyCheckMapper,abilityPluginDeployApi,zookeeperAPI,pluginJdHpartyCheckPO,jdToken);

        return ResponseVO.success();
    }

    /**
     * 修改账号
     *
     * @param jdHpartyCheckTokenReqBO
     * @return
     */
    @Override
    public ResponseVO modify(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBO) {

        List<PluginJdHpartyCheckPO> pluginJdHpartyCheckPOS = pluginJdHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginJdHpartyCheckPOS.get(0).getPluginId();
        JdHpartyCheckTokenPO jdHpartyCheckTokenPO = jdHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId,jdHpartyCheckTokenReqBO.getOrgid());

        // Unlike put, modify keeps the existing status on update, so an account at 0 or 3 stays
        // there; only a newly inserted row gets 1.
        if (jdHpartyCheckTokenPO != null) {
            jdHpartyCheckTokenPO.setUpdateTime(new Date());
            jdHpartyCheckTokenPO.setUserName(jdHpartyCheckTokenReqBO.getUsername());
            jdHpartyCheckTokenPO.setUserPassword(jdHpartyCheckTokenReqBO.getPassword());
            jdHpartyCheckTokenPO.setCompanyName(jdHpartyCheckTokenReqBO.getCompanyName());
            jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
        } else {
            jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
            jdHpartyCheckTokenPO.setPluginId(pluginId);
            jdHpartyCheckTokenPO.setCreateTime(new Date());
            jdHpartyCheckTokenPO.setUserName(jdHpartyCheckTokenReqBO.getUsername());
            jdHpartyCheckTokenPO.setUserPassword(jdHpartyCheckTokenReqBO.getPassword());
            jdHpartyCheckTokenPO.setOrgid(jdHpartyCheckTokenReqBO.getOrgid());
            jdHpartyCheckTokenPO.setCompanyName(jdHpartyCheckTokenReqBO.getCompanyName());
            jdHpartyCheckTokenPO.setIsRunning(1);
            jdHpartyCheckTokenMapper.insertSelective(jdHpartyCheckTokenPO);

        }

        // The row is re-read after the write, and its plugin row is loaded, before the immediate
        // refresh, as in put.
        JdHpartyCheckTokenPO jdToken = jdHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId,jdHpartyCheckTokenReqBO.getOrgid());
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(jdToken.getPluginId());
        JdTokenRefreshLogic.doLogic(jdHpartyCheckTokenMapper,
                abilityPluginJdHpartyCheckMapper,abilityPluginDeployApi,zookeeperAPI,pluginJdHpartyCheckPO,jdToken);

        return ResponseVO.success();
    }

    /**
     * 注销账号
     *
     * @param jdHpartyCheckTokenReqBO
     * @return
     */
    @Override
    public ResponseVO delete(JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBO) {

        List<PluginJdHpartyCheckPO> pluginJdHpartyCheckPOS = pluginJdHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginJdHpartyCheckPOS.get(0).getPluginId();
        JdHpartyCheckTokenPO jdHpartyCheckTokenPO = jdHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId,jdHpartyCheckTokenReqBO.getOrgid());

        // The row is kept and marked 3, which executeAll then skips; when no row matches, nothing
        // is written and success is still returned.
        if (jdHpartyCheckTokenPO != null) {
            jdHpartyCheckTokenPO.setUpdateTime(new Date());
            jdHpartyCheckTokenPO.setIsRunning(3);
            jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
        }

        return ResponseVO.success();
    }

    /**
     * 上架
     *
     * @param pluginJdHpartyCheckTokenListTaskReqBO
     * @return
     */
    @Override
    public RspBO checkIn(PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenListTaskReqBO) {

        // Ids are handled one at a time; each gets a PO carrying only its id and status 1, which
        // is passed to the update by id.
        pluginJdHpartyCheckTokenListTaskReqBO.getJdHpartyCheckTokenIds().stream().forEach(k->{
            JdHpartyCheckTokenPO jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
            jdHpartyCheckTokenPO.setIsRunning(1);
            jdHpartyCheckTokenPO.setJdHpartyCheckTokenId(k);
            jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
        });
        return RspBO.success(true);
    }

    /**
     * 下架
     *
     * @param pluginJdHpartyCheckTokenListTaskReqBO
     * @return
     */
    @Override
    public RspBO checkOut(PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenListTaskReqBO) {

        pluginJdHpartyCheckTokenListTaskReqBO.getJdHpartyCheckTokenIds().stream().forEach(k->{
            JdHpartyCheckTokenPO jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
            // Status 0 takes the row out of executeAll's refresh set, but execute still refreshes
            // it if the row is asked for by id.
            jdHpartyCheckTokenPO.setIsRunning(0);
            jdHpartyCheckTokenPO.setJdHpartyCheckTokenId(k);
            jdHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(jdHpartyCheckTokenPO);
        });
        return RspBO.success(true);
    }
}
