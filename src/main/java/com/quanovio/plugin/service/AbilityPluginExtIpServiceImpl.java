/*
 * Manages IP whitelist rows attached to the IP-type plugin by combining the extension-table mapper
 * with app, cluster and plugin lookups. The plain CRUD methods pass straight through to the
 * mapper. The listing methods convert rows to response BOs and fill in app and cluster names row
 * by row. The save methods validate the request and check the comma-separated IPs. They also
 * refuse a second row for the same plugin, app and cluster, and stamp the current user and time
 * before writing.
 */
package com.quanovio.plugin.service;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginExtIpMapper;
import com.quanovio.plugin.model.bo.req.AbilityPluginExtIpReqBO;
import com.quanovio.plugin.model.bo.req.SaveExtIpReqBO;
import com.quanovio.plugin.model.bo.rsp.AbilityPluginExtIpRspBO;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.ClusterApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.enums.PluginEnum;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.bo.ClusterBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.AppInfoUtil;
import com.quanovio.portalcommon.util.IpCheckUtil;
import com.quanovio.portalcommon.util.SqlUtil;
import com.quanovio.portalcommon.util.StrUtil;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class AbilityPluginExtIpServiceImpl implements AbilityPluginExtIpService {
    private static Logger logger = LogManager.getLogger(AbilityPluginExtIpServiceImpl.class);
    /**
     * Sort columns go into the ORDER BY text as is, so only letters, digits, underscore and dot
     * are allowed: 'create_time' or 't.create_time' pass, while 'a desc' or 'a;b' fail.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");
    /**
     * The only store this class reads and writes; the API beans below supply app, cluster and
     * plugin lookups.
     */
    @Resource
    AbilityPluginExtIpMapper abilityPluginExtIpMapper;
    @Resource
    private AppAPI appAPI;
    @Resource
    private ClusterApi clusterApi;
    @Resource
    private PluginAPI pluginAPI;
    @Resource
    private AuthorityService authorityService;


    /**
     * Like every method down to deleteAbilityPluginExtIpByIds, this forwards its argument to the
     * same-named mapper method and returns that result unchanged.
     */
    @Override
    public Long insertSelective(AbilityPluginExtIpPO abilityPluginExtIpPO) {
        return abilityPluginExtIpMapper.insertSelective(abilityPluginExtIpPO);
    }

    @Override
    public int insertRecords(List<AbilityPluginExtIpPO> records) {
        return abilityPluginExtIpMapper.insertRecords(records);
    }

    @Override
    public AbilityPluginExtIpPO queryLimitOne(AbilityPluginExtIpPO abilityPluginExtIpPO) {
        return abilityPluginExtIpMapper.queryLimitOne(abilityPluginExtIpPO);
    }

    @Override
    public List<AbilityPluginExtIpPO> queryByPluginIpIds(List<Long> pluginIpIds) {
        return abilityPluginExtIpMapper.queryByPluginIpIds(pluginIpIds);
    }

    @Override
    public List<AbilityPluginExtIpPO> queryByCond(AbilityPluginExtIpPO abilityPluginExtIpPO) {
        return abilityPluginExtIpMapper.queryByCond(abilityPluginExtIpPO);
    }

    @Override
    public AbilityPluginExtIpPO queryByPluginIpId(Long pluginIpId) {
        return abilityPluginExtIpMapper.queryByPluginIpId(pluginIpId);
    }

    @Override
    public int updateAbilityPluginExtIpByPluginIpId(AbilityPluginExtIpPO abilityPluginExtIpPO) {
        return abilityPluginExtIpMapper.updateAbilityPluginExtIpByPluginIpId(abilityPluginExtIpPO);
    }

    @Override
    public int deleteAbilityPluginExtIpByPluginIpId(Long pluginIpId) {
        return abilityPluginExtIpMapper.deleteAbilityPluginExtIpByPluginIpId(pluginIpId);
    }

    @Override
    public int deleteAbilityPluginExtIpByIds(List<Long> pluginIpIds) {
        return abilityPluginExtIpMapper.deleteAbilityPluginExtIpByIds(pluginIpIds);
    }

    @Override
    public List<AbilityPluginExtIpRspBO> queryIpWhiteList(Long pluginId, Long clusterId, List<AppBO> appBOList) {
        // AppInfoUtil turns appBOList into the code list sent to the mapper and a code-keyed map
        // used below to name each row's app.
        AppInfoUtil.AppInfo appInfo = AppInfoUtil.getAppMap(appBOList);
        Map<String, AppBO> appBOMap = appInfo.getAppBOMap();
        List<String> appCodes = appInfo.getAppCodes();
        List<AbilityPluginExtIpPO> abilityPluginExtIpPOList = abilityPluginExtIpMapper.queryIpWhiteList(pluginId, clusterId, appCodes);
        List<AbilityPluginExtIpRspBO> abilityPluginExtIpRspBOList = new ArrayList<>();
        for (AbilityPluginExtIpPO abilityPluginExtIpPO : abilityPluginExtIpPOList) {
            AbilityPluginExtIpRspBO abilityPluginExtIpRspBO = BeanMapper.map(abilityPluginExtIpPO, AbilityPluginExtIpRspBO.class);
            // The app is looked up by the row's own app code, which is expected to be among the
            // codes passed to the mapper.
            abilityPluginExtIpRspBO.setAppName(appBOMap.get(abilityPluginExtIpPO.getAppCode()).getAppName());
            abilityPluginExtIpRspBO.setAppCode(abilityPluginExtIpPO.getAppCode());
            // One cluster lookup per row, so n rows make n calls; a missing cluster leaves
            // clusterName null instead of failing.
            ClusterBO clusterBO = clusterApi.qryClusterById(abilityPluginExtIpPO.getClusterId());
            abilityPluginExtIpRspBO.setClusterName(clusterBO == null ? null : clusterBO.getClusterName());
            abilityPluginExtIpRspBOList.add(abilityPluginExtIpRspBO);
        }
        return abilityPluginExtIpRspBOList;
    }

    @Override
    public RspBO<RspPage<AbilityPluginExtIpRspBO>> qryIpListPage(AbilityPluginExtIpReqBO abilityPluginExtIpReqBO) {

        // Every page is restricted to this app's code, so an empty or null appId throws before any
        // lookup.
        if (StringUtils.isEmpty(abilityPluginExtIpReqBO.getAppId())) {
            throw new ZTBusinessException(CodeMsg.APP_ARG_ERROR.getMessage());
        }
    AppBO appBO = this.appAPI.queryAppByAppId(abilityPluginExtIpReqBO.getAppId());
        StringBuilder order = new StringBuilder();
        if (!StringUtils.isEmpty(abilityPluginExtIpReqBO.getSortName())) {
            // The camelCase sort name is converted to a column name and checked against
            // SORT_COLUMN_PATTERN before being appended.
            String sortColumn = String.valueOf(StrUtil.CamelToUnderline(abilityPluginExtIpReqBO.getSortName()));
            if (!SORT_COLUMN_PATTERN.matcher(sortColumn).matches()) {
                throw new ZTBusinessException("排序字段错误");
            }
            order.append(sortColumn);
            if (!StringUtils.isEmpty(abilityPluginExtIpReqBO.getSortOrder())) {
                // The direction is trimmed and must be asc or desc in any case: ' DESC ' is kept
                // as 'DESC', and anything else throws.
                String sortOrder = String.valueOf(abilityPluginExtIpReqBO.getSortOrder()).trim();
                if (!"asc".equalsIgnoreCase(sortOrder) && !"desc".equalsIgnoreCase(sortOrder)) {
                    throw new ZTBusinessException("排序方式错误");
                }
                order.append(" ").append(sortOrder);
            }
        } else {
            // With no sort name given, SqlUtil's default ordering is used instead.
            order.append(SqlUtil.getDefaultOrderBy());
        }
        Page page;
        if (!StringUtils.isEmpty(order)) {
            // PageHelper binds the page to the current thread and applies it to the next query, so
            // startPage must sit directly before queryByCond.
            page = PageHelper.startPage(abilityPluginExtIpReqBO.getPageNo(), abilityPluginExtIpReqBO.getPageSize(), order.toString());
        } else {
            page = PageHelper.startPage(abilityPluginExtIpReqBO.getPageNo(), abilityPluginExtIpReqBO.getPageSize());
        }
        // Only appCode is set on the condition object, so the requested app is the sole filter
        // passed to the mapper.
        AbilityPluginExtIpPO abilityPluginExtIpPO = new AbilityPluginExtIpPO();
        abilityPluginExtIpPO.setAppCode(appBO.getAppCode());

        List<AbilityPluginExtIpPO> abilityPluginExtIpPOList = this.abilityPluginExtIpMapper.queryByCond(abilityPluginExtIpPO);
        List<AbilityPluginExtIpRspBO> abilityPluginExtIpRspBOList = new ArrayList();
        abilityPluginExtIpPOList.forEach(param -> {
            AbilityPluginExtIpRspBO abilityPluginExtIpRspBO = BeanMapper.map(param, AbilityPluginExtIpRspBO.class);
            abilityPluginExtIpRspBO.setAppName(appBO.getAppName());
            abilityPluginExtIpRspBO.setAppCode(appBO.getAppCode());
            ClusterBO clusterBO = clusterApi.qryClusterById(abilityPluginExtIpRspBO.getClusterId());
            abilityPluginExtIpRspBO.setClusterName(clusterBO == null ? null : clusterBO.getClusterName());
            abilityPluginExtIpRspBOList.add(abilityPluginExtIpRspBO);
        });
        // page.getTotal() is the match count PageHelper gathered for the whole query, not the size
        // of this page; page size and number are echoed from the request.
        RspPage rspPage = new RspPage(abilityPluginExtIpReqBO.getPageSize(), abilityPluginExtIpReqBO.getPageNo(), abilityPluginExtIpRspBOList, page.getTotal());
        return RspBO.success(rspPage);
    }

    @Override
    public AbilityPluginExtIpRspBO queryPluginExtInfo(Long pluginIpId) {
        AbilityPluginExtIpPO abilityPluginExtIpPO = abilityPluginExtIpMapper.queryByPluginIpId(pluginIpId);
        // A missing id throws rather than returning null; this method sets no app or cluster name
        // on the result.
        if (abilityPluginExtIpPO == null) {
            throw new ZTBusinessException("该记录不存在");
        }
        AbilityPluginExtIpRspBO abilityPluginExtIpRspBO = BeanMapper.map(abilityPluginExtIpPO, AbilityPluginExtIpRspBO.class);
        return abilityPluginExtIpRspBO;
    }

    @Override
    public RspBO<Boolean> addPluginExt(SaveExtIpReqBO saveExtIpReqBO) {
        Long userId = Long.valueOf(UserHolder.getUserId());
        logger.debug("》》》》》》入参：{}", saveExtIpReqBO);
        // These three fields are the ones required; pluginId is not among them because it is
        // looked up below.
        ValidBatchUtils.isNotEmpty(saveExtIpReqBO, new String[]{"appCode", "ipWhileList", "clusterId"});

        if (!IpCheckUtil.isIPAddress(saveExtIpReqBO.getIpWhileList().split(","))) {
            throw new ZTBusinessException("ip格式错误");
        }
        // The plugin id always comes from the first plugin of the IP type, and the add is refused
        // when none exists.
        List<PluginRspBO> boList = pluginAPI.qryPluginIdByPluginType(PluginEnum.IP_PLUGIN.getCode());//参数为插件类型
        if (CollectionUtils.isEmpty(boList)) {
            throw new ZTBusinessException("ip插件未实例化");
        }
        // Only one row is allowed per plugin, app and cluster, so any existing match rejects the
        // add.
        AbilityPluginExtIpPO po = new AbilityPluginExtIpPO();
        po.setPluginId(boList.get(0).getPluginId());
        po.setAppCode(saveExtIpReqBO.getAppCode());
        po.setClusterId(saveExtIpReqBO.getClusterId());
        po = abilityPluginExtIpMapper.queryLimitOne(po);
        if (po != null) {
            throw new ZTBusinessException("当前应用下当前集群已配置白名单！");
        }
        // pluginId is overwritten with the looked-up plugin, so a pluginId sent by the caller has
        // no effect.
        AbilityPluginExtIpPO abilityPluginExtIpPO = BeanMapper.map(saveExtIpReqBO, AbilityPluginExtIpPO.class);
        abilityPluginExtIpPO.setPluginId(boList.get(0).getPluginId());
        abilityPluginExtIpPO.setCreateTime(new Date());
        abilityPluginExtIpPO.setCreateUserId(userId);
        abilityPluginExtIpMapper.insertSelective(abilityPluginExtIpPO);
        return RspBO.success(true);
    }

    @Override
    public RspBO<Boolean> modPluginExt(SaveExtIpReqBO param) {
        // The current user id is recorded below as the updater, as addPluginExt records it as the
        // creator.
        Long userId = Long.valueOf(UserHolder.getUserId());

        logger.debug("》》》》》》入参：{}", param);
        // pluginIpId is required because it selects the row to update and the row to ignore in the
        // duplicate check.
        ValidBatchUtils.isNotEmpty(param, new String[]{"pluginIpId", "appCode", "ipWhileList", "clusterId"});

        if (!IpCheckUtil.isIPAddress(param.getIpWhileList().split(","))) {
            throw new ZTBusinessException("ip格式错误");
        }
        AbilityPluginExtIpPO abilityPluginExtIpPO = BeanMapper.map(param, AbilityPluginExtIpPO.class);
        abilityPluginExtIpPO.setUpdateTime(new Date());
        abilityPluginExtIpPO.setUpdateUserId(userId);
        // Looks for another row with the same plugin, app and cluster.
        Long pluginId = abilityPluginExtIpPO.getPluginId();
        // A request without pluginId takes it from the stored row; if no row has that pluginIpId,
        // pluginId stays null.
        if (pluginId == null) {
            AbilityPluginExtIpPO current = abilityPluginExtIpMapper.queryByPluginIpId(abilityPluginExtIpPO.getPluginIpId());
            pluginId = current == null ? null : current.getPluginId();
        }
        AbilityPluginExtIpPO cond = new AbilityPluginExtIpPO();
        cond.setPluginId(pluginId);
        cond.setAppCode(abilityPluginExtIpPO.getAppCode());
        cond.setClusterId(abilityPluginExtIpPO.getClusterId());
        List<AbilityPluginExtIpPO> sameList = abilityPluginExtIpMapper.queryByCond(cond);
        // A match is allowed only when it is this same row: editing row 7 passes when only row 7
        // matches, but fails when row 9 also matches.
        if (sameList != null) {
            for (AbilityPluginExtIpPO same : sameList) {
                if (!same.getPluginIpId().equals(abilityPluginExtIpPO.getPluginIpId())) {
                    throw new ZTBusinessException("当前应用下当前集群已配置白名单！");
                }
            }
        }
        Integer count = abilityPluginExtIpMapper.updateAbilityPluginExtIpByPluginIpId(abilityPluginExtIpPO);
        // A count below 1 means no row with this pluginIpId was updated, and this is reported as a
        // failure instead of success.
        if (count < 1) {
            throw new ZTBusinessException("更新失败");
        }
        return RspBO.success(true);
    }
}
