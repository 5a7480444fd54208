package com.quanovio.plugin.mock.service.sap.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

/**
 * Carries the reply map to listeners; it holds the caller's map itself, not a copy.
 */
public class PurchaseOrderEvent extends ApplicationEvent {
    private final Map<String, Object> repBo;

    public PurchaseOrderEvent(Object source, Map<String, Object> repBo) {
        super(source);
        this.repBo = repBo;
    }

    public Map<String, Object> getRepBo() {
        return repBo;
    }
}
