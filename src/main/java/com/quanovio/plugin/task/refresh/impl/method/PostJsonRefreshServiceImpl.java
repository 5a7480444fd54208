/*
 * Posts the prepared body as JSON to tokenPath with the header map. A 200 response goes, with its
 * status, body and headers, to dealRspBodyEnhanced; other statuses and handling failures become
 * RuntimeExceptions. RefreshStrategy also returns this bean when callProtocol matches no sender.
 */
package com.quanovio.plugin.task.refresh.impl.method;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.task.refresh.RefreshService;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * POST_JSON is both a selectable callProtocol and the fallback that RefreshStrategy injects by
 * name.
 */
@Service("POST_JSON")
public class PostJsonRefreshServiceImpl implements RefreshService {

  private static final Logger log = LoggerFactory.getLogger(PostJsonRefreshServiceImpl.class);

  @Autowired
  private RefreshDealRspBodyService refreshDealRspBodyService;

  @Override
  public void doLogic(JSONObject jsonObject, Map<String, String> headerMap,
      PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containTokenPo,
      TokenRefreshLogVo tokenRefreshLogVo)
      throws Exception {
    tokenRefreshLogVo.setCallProtocol("doPostJson");
    tokenRefreshLogVo.setUrl(pluginContainHpartyCheckPo.getTokenPath().trim());
    // The logged body and the sent body are both serialized from the same jsonObject, so they
    // match.
    tokenRefreshLogVo.setReqBody(GsonUtil.toJson(jsonObject));

    HpartyCheckHttpUtil
        .doPostJsonWithHeaders(pluginContainHpartyCheckPo.getTokenPath().trim(), GsonUtil.toJson(jsonObject),
            (responseData) -> {
              if (responseData.getStatusCode() != 200) {
                throw new RuntimeException("调用失败！" + "HttpStatus=" + responseData.getStatusCode());
              } else {
                try {
                  refreshDealRspBodyService.dealRspBodyEnhanced(responseData.getStatusCode(),
                      responseData.getBody(), responseData.getHeaders(), pluginContainHpartyCheckPo, containTokenPo,
                      tokenRefreshLogVo);
                  return responseData.getStatusCode();
                } catch (Exception e) {
                  // Wrapping keeps only the message of the handling error.
                  throw new RuntimeException("返回报文处理失败！" + e.getMessage());
                }
              }
            }, headerMap);
  }


}
