package com.quanovio.plugin.task.refresh;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;

import java.util.Map;

/**
 * Sends one token's refresh request. The method is declared to throw Exception, so callers must
 * catch or propagate any send or response-handling failure.
 */
public interface RefreshService {
    /**
     * 发送post接口
     * @param paramsobject
     */
    void doLogic (JSONObject paramsobject, Map<String, String> tokenParamMap, PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                  ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo) throws Exception;
}
