/*
 * Dispatches XML elements to tag handlers chosen by element name. Spring fills the handler map
 * with every Logic bean, keyed by bean name, so a tag is supported exactly when a Logic bean
 * exists with the same name, such as CLASS, FOR or FOREACH. The loop method is the shared entry
 * point for the root's children and for loop bodies.
 */
package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogicAdapter {

    private static final Logger                    log           = LoggerFactory.getLogger(LogicAdapter.class);
    // 容器业务集合
    @Autowired
    private Map<String, Logic>             logicMap      = new ConcurrentHashMap<>();

    /**
     * An unmatched name throws instead of being skipped, so a misspelled tag stops the whole
     * script.
     */
    public Logic getStrategy(String logic) throws InterfaceException {
        Logic strategy = logicMap.get(logic);
        if (strategy == null) {
            throw new InterfaceException("\n\t" + logic + "标签没有解析方式!!");
        }
        return strategy;
    }

    /**
     * Elements run in document order, sharing one context, so later tags see values written by
     * earlier ones. The first exception ends the loop and leaves the remaining siblings unrun.
     */
    public <M> void doLoopAnalysis(FaceMsgContext<M> faceMsgContext, Iterator iterator) throws InterfaceException {
        while (iterator.hasNext()) {
            Element xmlElement = (Element) iterator.next();

            Logic strategy = this.getStrategy(xmlElement.getName());
            strategy.doService(faceMsgContext, xmlElement);
        }
    }
}
