/*
 * Looks up a Methods strategy by name in a Spring-injected map, throwing InterfaceException when
 * no entry matches.
 */
package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MethodsAdapter {
    private static final Logger log = LoggerFactory.getLogger(MethodsAdapter.class);
    /**
     * Spring injects every Methods bean here keyed by its bean name, so lookups must use those
     * names.
     */
    @Autowired
    private Map<String, Methods> methodsMap = new ConcurrentHashMap<>();

    public Methods getStrategy(String method) throws InterfaceException {
        Methods strategy = methodsMap.get(method);
        // Unregistered names fail here instead of returning null.
        if (strategy == null) {
            throw new InterfaceException("\n\t" + method + "方法没有解析方式!!");
        }
        return strategy;
    }

}
