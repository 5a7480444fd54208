package com.quanovio.plugin.mock.service.sap.listener;

import com.quanovio.plugin.mock.service.sap.SapJNService;
import com.quanovio.plugin.mock.service.sap.event.PurchaseOrderEvent;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 监听器
 *
 */
@Component
public class PurchaseOrderEventListener {
    @Autowired
    private SapJNService purchaseOrderService;

    /**
     * Runs on another thread only if async support is enabled. Otherwise it runs inside the
     * publisher's transaction. The null return is ignored.
     */
    @Async
    @EventListener
    public void handlePurchaseOrderEvent(PurchaseOrderEvent event) {
        Map<String, Object> repBo = event.getRepBo();

        purchaseOrderService.purchaseOrderCode(repBo);
    }
}
