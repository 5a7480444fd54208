package com.quanovio.plugin.task.refresh;

import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;

import java.util.Date;
import java.util.Map;

/**
 * <pre>
 * token刷新定时任务——处理返回报文接口
 */
public interface RefreshDealRspBodyService {


    /**
     * 增强  处理返回报文接口
     */
    void dealRspBodyEnhanced(Integer Status, String data, Map<String, String> map, PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                             ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo) throws Exception;

    /**
     * 处理返回报文接口
     */
    void dealRspBody(String data, PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                     ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo) throws Exception;

    /**
     *  保存或更新token
     * @param containHpartyCheckTokenPo
     * @param tokenExpire
     */
    void updateToken(ContainHpartyCheckTokenPO containHpartyCheckTokenPo, Date tokenExpire);

    /**
     *  处理异常状态的token更新
     * @param containHpartyCheckTokenPo
     */
    void updateErrorToken(ContainHpartyCheckTokenPO containHpartyCheckTokenPo);


    /**
     * Writes the token's cache node. expireTime is a primitive long, so a value is always
     * required, while status is a Boolean and can be null.
     */
    void setRedis(PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                  ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo, long expireTime, Boolean status);

    /**
     * 删除redis节点
     * @param containHpartyCheckTokenPo
     * @param tokenRefreshLogVo
     */
    void delRedisNode(ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo);


}
