/*
 * Serves plugin route records and their route extension settings: most methods pass straight
 * through to the route mapper, while two methods drive a two-step ability plugin binding flow.
 * qryAbilityRouteExtPlugin reads the stored extension key and value for one deploy id. It returns
 * them together with the update URL and the list of deploy ids, so the front end can send both
 * back to updatePluginRouteExtByAbilityPluginDeployId. That method writes the same key and value
 * to every listed deploy id and ends the flow.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.bo.req.PluginRouteExtBO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.plugin.service.PluginRouteService;
import com.quanovio.plugin.service.RoutePluginHandler;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.QryPluginJsonService;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class PluginRouteServiceImpl implements PluginRouteService {

  private static final Logger log = LogManager.getLogger(RoutePluginHandler.class);

  /**
   * Returned to the front end as the address to submit the extension values to in the next step.
   */
  private static final String URL = "/ability/updatePluginRouteExt";

  private static final String TITLE = "路由扩展信息";

  private static final String STEP_TWO = "plugin-binding-route-step-two";

  @Resource
  private QryPluginJsonService qryPluginJsonService;

  /**
   * Classpath JSON describing the route extension form; it is handed to the shared plugin JSON
   * service on each query.
   */
  @Value("classpath:static/data/ability-plugin-route-ext.json")
  private org.springframework.core.io.Resource routeJson;

  @Resource
  PluginRouteMapper pluginRouteMapper;

  @Resource
  PluginRouteExtMapper pluginRouteExtMapper;

  /**
   * This method and the others up to deletePluginRouteByPluginId only delegate to
   * PluginRouteMapper, returning whatever the mapper returns with no checks added here.
   */
  @Override
  public Long insertSelective(PluginRoutePO entity) {
    return pluginRouteMapper.insertSelective(entity);
  }


  @Override
  public int insertRecords(List<PluginRoutePO> records) {
    return pluginRouteMapper.insertRecords(records);
  }


  @Override
  public PluginRoutePO queryLimitOne(PluginRoutePO entity) {
    return pluginRouteMapper.queryLimitOne(entity);
  }


  @Override
  public List<PluginRoutePO> queryByRouteIds(List<Long> routeIds) {
    return pluginRouteMapper.queryByRouteIds(routeIds);
  }


  @Override
  public List<PluginRoutePO> queryByCond(PluginRoutePO entity) {
    return pluginRouteMapper.queryByCond(entity);
  }


  @Override
  public PluginRoutePO queryByRouteId(Long routeId) {
    return pluginRouteMapper.queryByRouteId(routeId);
  }

  @Override
  public int updatePluginRouteByRouteId(PluginRoutePO entity) {
    return pluginRouteMapper.updatePluginRouteByRouteId(entity);
  }

  @Override
  public int deletePluginRouteByRouteId(Long routeId) {
    return pluginRouteMapper.deletePluginRouteByRouteId(routeId);
  }

  @Override
  public int deletePluginRouteByIds(List<Long> routeIds) {
    return pluginRouteMapper.deletePluginRouteByIds(routeIds);
  }


  @Override
  public int deletePluginRouteByPluginId(Long pluginId) {
    return pluginRouteMapper.deletePluginRouteByPluginId(pluginId);
  }

  /**
   * 此方法作用：供能力生成，能力编辑插件绑定时获取json，返回给前端
   */
  @Override
  public RspBO qryAbilityRouteExtPlugin(AbilityPluginReqBO abilityPluginReqBO) {
    log.debug("PluginRouteServiceImpl.qryAbilityRouteExtPlugin：" + abilityPluginReqBO);

    qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, routeJson);

    Map<String, Object> jsonMap = Maps.newHashMap();
    // With a single deploy id the stored values are loaded; without one (null or empty) both
    // fields go back as empty strings, so the form starts blank.
    if(!org.springframework.util.StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId())){
    PluginRouteExtPO pluginRouteExtPO = new PluginRouteExtPO();
    pluginRouteExtPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
    // Looks up the extension record for that id; a missing record or a blank key or value yields
    // "", so jsonMap always holds both keys as non-null strings.
    PluginRouteExtPO routeExtPO = pluginRouteExtMapper.queryLimitOne(pluginRouteExtPO);
    jsonMap.put("extKey", routeExtPO == null || org.apache.commons.lang3.StringUtils.isBlank(routeExtPO.getExtKey())?"":routeExtPO.getExtKey());
    jsonMap.put("extValue", routeExtPO == null || org.apache.commons.lang3.StringUtils.isBlank(routeExtPO.getExtValue())?"":routeExtPO.getExtValue());

    }else{
      jsonMap.put("extKey","");
      jsonMap.put("extValue","");
    }


    // The plural id list passes through unchanged as the parameters the front end sends back with
    // the next step's update, so step two applies to all of those ids.
    Map<String, Object> paramMap = Maps.newHashMap();
    paramMap.put("abilityPluginDeployIds", abilityPluginReqBO.getAbilityPluginDeployIds());

    // The response carries the title, the NEXT step code, the URL and parameters for step two, the
    // prefilled values and the STEP_TWO marker.
    return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap,
        jsonMap, STEP_TWO));
  }

  @Override
  public RspBO updatePluginRouteExtByAbilityPluginDeployId(PluginRouteExtBO pluginRouteExtBO) {
    log.debug("PluginRouteServiceImpl.updatePluginRouteExtByAbilityPluginDeployId："
        + pluginRouteExtBO);
    // Validation of extKey, extValue and abilityPluginDeployIds runs before any write takes place.
    ValidBatchUtils.isNotEmpty(pluginRouteExtBO,
        new String[] {"extKey", "extValue", "abilityPluginDeployIds"});
    for (Long abilityPluginDeployId : pluginRouteExtBO.getAbilityPluginDeployIds()) {
      // A fresh PO per id copies the matching fields from the request and then overrides the
      // deploy id, so each row gets the same key and value; with ids [3, 7], two updates run, each
      // on its own object.
      PluginRouteExtPO pluginRouteExtPO =
          BeanMapper.map(pluginRouteExtBO, PluginRouteExtPO.class);
      pluginRouteExtPO.setAbilityPluginDeployId(abilityPluginDeployId);
      // The mapper's return value is not read; the loop moves on to the next id regardless of how
      // many rows were changed.
      pluginRouteExtMapper.updatePluginRouteExtByAbilityPluginDeployId(pluginRouteExtPO);
    }
    // 步骤2步骤流程结束
    return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
  }
}
