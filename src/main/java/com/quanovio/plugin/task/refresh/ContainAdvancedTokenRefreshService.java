package com.quanovio.plugin.task.refresh;

import com.quanovio.plugin.model.po.ContainTokenAdvancedRefreshPo;
import com.quanovio.plugin.service.ContainHpartyCheckService;

public interface ContainAdvancedTokenRefreshService {

    /**
     * Rebuilds all token rows of one plugin from its advanced refresh settings.
     */
    void doLogic(ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo, ContainHpartyCheckService containHpartyCheckService);
}
