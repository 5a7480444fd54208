package com.quanovio.plugin.task.refresh;

import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;

/**
 * <pre>
 * 单token远程获取
 */
public interface ContainTokenRefreshService {

    /**
     * Refreshes a single token row using its plugin's check configuration.
     */
    public void doLogic(PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containHpartyCheckTokenPo);
}
