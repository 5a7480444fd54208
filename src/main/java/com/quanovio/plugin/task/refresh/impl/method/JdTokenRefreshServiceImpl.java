/*
 * Signs a token request and posts it as form parameters. The body fields become a string map, and
 * the password is replaced by its JDToken.getMD5Str value. A sign built from those fields is
 * added. A 200 response goes as a map to dealRspBody; other statuses and handling errors become
 * RuntimeExceptions.
 */
package com.quanovio.plugin.task.refresh.impl.method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.task.refresh.RefreshService;
import com.quanovio.plugin.task.refresh.utils.JDToken;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Selected when callProtocol is JD_REFRESH.
 */
@Service("JD_REFRESH")
public class JdTokenRefreshServiceImpl implements RefreshService {

  private final static Logger log = LoggerFactory.getLogger(JdTokenRefreshServiceImpl.class);

  @Autowired
  private RefreshDealRspBodyService refreshDealRspBodyService;

  private static final String ACCESS_TOKEN = "access_token";

  @Override
  public void doLogic(JSONObject jsonObject, Map<String, String> headerMap,
      PluginContainHpartyCheckPO pluginContainHpartyCheckPo,ContainHpartyCheckTokenPO containTokenPo,
      TokenRefreshLogVo tokenRefreshLogVo)
      throws Exception {
    Map<String, String> paramsMap = JSON.parseObject(jsonObject.toJSONString(),
        new TypeReference<Map<String, String>>() {
        });

    // The password is hashed first because the sign must contain the hashed value, not the plain
    // one.
    String password = JDToken.getMD5Str(paramsMap.get("password"));
    // The order is fixed: client_secret, timestamp, client_id, username, hashed password, the
    // literal "access_token", then client_secret again. A missing field is concatenated as the
    // text "null" rather than failing. The timestamp must already be in the body, e.g. written
    // under the tcu key.
    String sign =
        paramsMap.get("client_secret") + paramsMap.get("timestamp") + paramsMap.get("client_id")
            + paramsMap.get("username") + password + ACCESS_TOKEN + paramsMap.get("client_secret");
    // The hash is uppercased before it is stored as sign.
    sign = JDToken.getMD5Str(sign).toUpperCase();

    paramsMap.put("sign", sign);
    // The map now carries the hashed password in place of the plain one, and the request body
    // logged below shows it that way.
    paramsMap.put("password", password);

    tokenRefreshLogVo.setCallProtocol("JD_REFRESH");
    tokenRefreshLogVo.setUrl(pluginContainHpartyCheckPo.getTokenPath().trim());
    tokenRefreshLogVo.setReqBody(GsonUtil.toJson(paramsMap));

    HpartyCheckHttpUtil.doPost(pluginContainHpartyCheckPo.getTokenPath().trim(), (status, map)->{
      if (status != 200) {
        throw new RuntimeException("调用失败！" + "HttpStatus=" + status);
      } else {
        try {

          // Unlike the other senders, the response arrives as a status and map and goes to
          // dealRspBody rather than dealRspBodyEnhanced.
          refreshDealRspBodyService.dealRspBody(map, pluginContainHpartyCheckPo,containTokenPo, tokenRefreshLogVo);
          return status;
        } catch (Exception e) {
          throw new RuntimeException("返回报文处理失败！" + e.getMessage());
        }
      }
    }, paramsMap, headerMap);
  }
}
