/*
 * Refreshes one account's token for a plugin. doLogic copies the plugin settings, fills a log
 * record and parses the account's request message. dataEncapsulation then merges the message's atp
 * block over the copied settings, builds the header map and adds a timestamp field.
 * RefreshStrategy picks the sender by the resolved callProtocol, and that sender makes the call
 * and hands the response on. Any exception on that path reaches the catch block, which records the
 * failure through setRedis when atp holds a scriptMap and otherwise deletes the Redis node; both
 * branches mark the token as failed.
 */
package com.quanovio.plugin.task.refresh.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.ContainTokenRefreshService;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.task.refresh.impl.method.RefreshStrategy;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.service.RefreshTokenPath;
import com.quanovio.portalcommon.util.DateUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class ContainTokenRefreshServiceImpl
    implements ContainTokenRefreshService {

  private static final Logger log = LoggerFactory.getLogger(ContainTokenRefreshServiceImpl.class);

  // By type: the bean named pluginApi is the gateway library's PluginApi.
  @Autowired
  private PluginAPI pluginApi;

  /**
   * Read from vega.contain.log; a missing property means false, and the finally block writes the
   * log record only when this is true.
   */
  @Value("${vega.contain.log:false}")
  private Boolean containLog;

  @Autowired
  private RefreshDealRspBodyService refreshDealRspBodyService;

  @Autowired
  private RefreshStrategy refreshStrategy;

  @Autowired
  private ConstantBaseVersion constantBaseVersion;

  @Autowired
  private RefreshTokenPath refreshTokenPath;

  @Override
  public void doLogic(PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
      ContainHpartyCheckTokenPO containTokenPo) {
    // Created before the try so that the catch and finally blocks can log whatever stage the
    // refresh reached.
    TokenRefreshLogVo tokenRefreshLogVo = newTokenRefreshLogVo();
    // Each account works on its own copy: dataEncapsulation writes the account's settings into it.
    pluginContainHpartyCheckPo = BeanMapper.map(pluginContainHpartyCheckPo, PluginContainHpartyCheckPO.class);
    try {
      PluginRspBO pluginRspBO = pluginApi.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
      // Base data joins the plugin id, name and Ename with the account id, name and oapkey, all
      // separated by "|", e.g. "p1|Demo|demo|a1|acc|k1".
      String abilityNameAll =
          pluginRspBO.getPluginId() + "|" + pluginRspBO.getPluginName() + "|" + pluginRspBO
              .getPluginEname();
      String containTokenPoAll =
          containTokenPo.getAccId() + "|" + containTokenPo.getAccName() + "|" + containTokenPo
              .getOapkey();
      tokenRefreshLogVo.setBaseData(abilityNameAll + "|" + containTokenPoAll);

      // The parsed message becomes the request body: dataEncapsulation adds to it and strips atp
      // before the chosen strategy sends it.
      JSONObject jsonObject = JSON.parseObject(containTokenPo.getReqMsg());

      // 从atp以及从po中获取token刷新所需参数
      Map<String, String> headerMap = new HashMap<>();

      // Must run before getStrategy, because it writes the resolved callProtocol into the copy
      // that selects the sender.
      dataEncapsulation(pluginContainHpartyCheckPo, jsonObject, headerMap, tokenRefreshLogVo);

      // 根据不同的数据传送方式采取不同的执行策略，默认为json传送
      refreshStrategy.getStrategy(pluginContainHpartyCheckPo.getCallProtocol())
          .doLogic(jsonObject, headerMap, pluginContainHpartyCheckPo, containTokenPo,
              tokenRefreshLogVo);

    } catch (Exception e) {
      // 请求报文的atp中配置了scriptMap时，执行以下代码
      Object rootVega = null;
      // A parse failure here leaves rootVega null, which sends the error down the general path
      // below.
      try {
        rootVega = GsonUtil.toObjectMap(containTokenPo.getReqMsg()).get("atp");
      } catch (Exception parseException) {
        // A request message that cannot be parsed carries no usable atp block.
        log.error("请求报文解析失败", parseException);
      }
      // A scriptMap inside atp selects the first branch. The record goes to setRedis with -1 and
      // TRUE instead of the Redis node being deleted, and the method returns without the error
      // logs.
      if (!ObjectUtils.isEmpty(rootVega) && !ObjectUtils
          .isEmpty(GsonUtil.toObjectMap(GsonUtil.toJson(rootVega)).get("scriptMap"))) {
        refreshDealRspBodyService
            .setRedis(pluginContainHpartyCheckPo, containTokenPo, tokenRefreshLogVo, (long) -1,
                Boolean.TRUE);
        refreshDealRspBodyService.updateErrorToken(containTokenPo);
        return;
      }

      // General failure path: the token record is logged, then the log record with the exception;
      // after that the Redis node is removed and the token is marked failed.
      log.error("token刷新失败:token记录:{}", JSON.toJSONString(containTokenPo));
      tokenRefreshLogVo.setException(e);
      log.error(tokenRefreshLogVo.toString(constantBaseVersion.getCONTAIN_TOKEN_HPC()));
      refreshDealRspBodyService.delRedisNode(containTokenPo, tokenRefreshLogVo);
      refreshDealRspBodyService.updateErrorToken(containTokenPo);
      e.printStackTrace();
    } finally {
      // Runs after success and after either failure branch, including the early return.
      if (Boolean.TRUE.equals(containLog)) {
        log.info(tokenRefreshLogVo.toString(constantBaseVersion.getCONTAIN_TOKEN_HPC()));
      }

    }
  }

  /**
   * 初始化参数，请求报文atp中的配置优先于po中的配置
   */
  private void dataEncapsulation(PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
      JSONObject jsonObject, Map<String, String> headerMap, TokenRefreshLogVo tokenRefreshLogVo) {
    // A missing or empty atp becomes an empty object, so every lookup below falls back to the PO
    // value.
    JSONObject tmp = jsonObject.getJSONObject("atp");
    // null时候的处理，应对直接获取atp返回的可能为空问题
    JSONObject vegaObject = !ObjectUtils.isEmpty(tmp) ? tmp : new JSONObject();

    //tcu参数处理
    String reqMsgTuc = vegaObject.getString("tcu");
    // The atp value wins only when it is not blank. If both sources are blank, a
    // ZTBusinessException is thrown, and doLogic catches it.
    String tcu = StringUtils.isNotBlank(reqMsgTuc) ? reqMsgTuc : pluginContainHpartyCheckPo.getTcu();
    if (StringUtils.isBlank(tcu)) {
      throw new ZTBusinessException("请求报文未配置 tcu!");
    }
    //通过时间格式化放入到请求参数中
    String timestampKey = tcu.split("=>")[0];
    // tcu has the form key=>format, so "timestamp=>yyyyMMddHHmmss" puts the current time in that
    // pattern under "timestamp". A tcu without "=>" throws ArrayIndexOutOfBoundsException at index
    // 1, and anything after a second "=>" is ignored.
    String timestampFormat = tcu.split("=>")[1];
    jsonObject.put(timestampKey, DateUtil.nowTimeFormat(new Date(), timestampFormat));

    //tokenHeader字段处理
    String reqMsgTokenHeader = vegaObject.getString("tokenHeader");
    String tokenHeader =
        StringUtils.isNotBlank(reqMsgTokenHeader) ? reqMsgTokenHeader
            : pluginContainHpartyCheckPo.getTokenHeader();
    if (StringUtils.isNotBlank(tokenHeader)) {
      // Headers are separated by "&&" and split at every colon. The first part is the name and the
      // rest is rejoined with commas, so "A:x&&B:y:z" gives A=x and B="y,z". A header without a
      // colon gets an empty value, and a repeated name keeps its last value.
      for (String header : tokenHeader.split("&&")) {
        List<String> data = Arrays.asList(header.split(":"));
        headerMap.put(data.get(0), String.join(",", data.subList(1, data.size())));
      }
    }

    // Logged only after every header entry has been added.
    tokenRefreshLogVo.setHeader(GsonUtil.toJson(headerMap));

    String reqMsgTokenPath = vegaObject.getString("tokenPath");
    String tokenPath =
        StringUtils.isNotBlank(reqMsgTokenPath) ? reqMsgTokenPath
            : pluginContainHpartyCheckPo.getTokenPath();
    // The chosen path, the fixed accessToken path and the region code go to
    // refreshTokenPath.getAll. Its result replaces tokenPath on the copy, which is where the
    // senders read the URL.
    String fullUrl = refreshTokenPath
        .getAll(tokenPath, "/plat/template/noauth/hpartyCheck/accessToken",
            pluginContainHpartyCheckPo.getRegionCode());
    pluginContainHpartyCheckPo.setTokenPath(fullUrl);

    String reqMsgAppends = vegaObject.getString("appends");
    String appends =
        StringUtils.isNotBlank(reqMsgAppends) ? reqMsgAppends
            : pluginContainHpartyCheckPo.getAppends();
    pluginContainHpartyCheckPo.setAppends(appends);
    String reqMsgCallProtocol = vegaObject.getString("callProtocol");
    // Unlike the string fields above, callProtocol and tokenPosition fall back only when the atp
    // value is null or empty. A whitespace-only callProtocol in atp is therefore kept, matches no
    // bean name and resolves to the POST_JSON default.
    String callProtocol =
        !ObjectUtils.isEmpty(reqMsgCallProtocol) ? reqMsgCallProtocol
            : pluginContainHpartyCheckPo.getCallProtocol();
    pluginContainHpartyCheckPo.setCallProtocol(callProtocol);
    Integer reqMsgTokenPosition = vegaObject.getInteger("tokenPosition");
    Integer tokenPosition =
        !ObjectUtils.isEmpty(reqMsgTokenPosition) ? reqMsgTokenPosition
            : pluginContainHpartyCheckPo.getTokenPosition();
    pluginContainHpartyCheckPo.setTokenPosition(tokenPosition);

    String reqMsTokenRule = vegaObject.getString("tokenRule");
    String tokenRule =
        StringUtils.isNotBlank(reqMsTokenRule) ? reqMsTokenRule
            : pluginContainHpartyCheckPo.getTokenRule();
    pluginContainHpartyCheckPo.setTokenRule(tokenRule);
    String reqMsgExpiresRule = vegaObject.getString("expiresRule");
    String expiresRule =
        StringUtils.isNotBlank(reqMsgExpiresRule) ? reqMsgExpiresRule
            : pluginContainHpartyCheckPo.getExpiresRule();
    pluginContainHpartyCheckPo.setExpiresRule(expiresRule);
    // 处理完毕后将请求体中的atp部分删除
    jsonObject.remove("atp");
  }

  /**
   * Every field starts as an empty string, so a record logged after an early failure shows ""
   * rather than null for the steps never reached.
   */
  private TokenRefreshLogVo newTokenRefreshLogVo() {
    TokenRefreshLogVo tokenRefreshLogVo = new TokenRefreshLogVo();
    tokenRefreshLogVo.setBaseData("");
    tokenRefreshLogVo.setCallProtocol("");
    tokenRefreshLogVo.setHeader("");
    tokenRefreshLogVo.setReqBody("");
    tokenRefreshLogVo.setRspBody("");
    tokenRefreshLogVo.setUrl("");
    tokenRefreshLogVo.setToken("");
    tokenRefreshLogVo.setRedisOperation("");
    return tokenRefreshLogVo;
  }
}
