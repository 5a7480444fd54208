package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.G3PlusHpartyCheckSyncDataService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * g3plus 拼装同步数据
 * /sync/g3PlusHPC
 */
@RestController
@RequestMapping("${ability.context}/sync/g3PlusHPC")
public class G3PlusHpartyCheckSyncDataController {

    /**
     * Injected service. This controller declares no request mappings of its own under
     * /sync/g3PlusHPC.
     */
    @Resource
    private G3PlusHpartyCheckSyncDataService g3PlusHpartyCheckSyncDataService;

}
