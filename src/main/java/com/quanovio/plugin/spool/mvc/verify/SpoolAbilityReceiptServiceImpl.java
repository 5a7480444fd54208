/*
 * Exposes the receipt ability by passing each request straight to AbilityReceiptService and
 * returning its response unchanged. It does no validation of its own and holds no state beyond the
 * injected service.
 */
package com.quanovio.plugin.spool.mvc.verify;

import com.quanovio.plugin.spool.api.SpoolAbilityReceiptService;
import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityReceiptService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 回执能力
 */
@Service
public class SpoolAbilityReceiptServiceImpl implements SpoolAbilityReceiptService {

    private static final Logger log = LoggerFactory.getLogger(SpoolAbilityReceiptServiceImpl.class);

    @Autowired
    private AbilityReceiptService abilityReceiptService;

    @Override
    public SpoolRspBo<String> doService(SpoolAbilityReceiptReqBo reqBo) {
        return abilityReceiptService.doService(reqBo);
    }
}
