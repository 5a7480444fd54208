package com.quanovio.plugin.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Root object of a script run, read and written by JSONPath: the message sits at
 * "$.system.base" and the script's variables at "$.system.variable.<name>".
 */
public class FaceMsgContext<M> {

    private final SystemInfo<M> system;

    public FaceMsgContext(M base) {
        this.system = new SystemInfo<>(base);
    }

    public SystemInfo<M> getSystem() {
        return system;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class SystemInfo<M> {
        private M base;
        private Map<String, Object> variable = new JSONObject();

        public SystemInfo(M base) {
            this.base = base;
        }

        public M getBase() {
            return base;
        }

        public void setBase(M base) {
            this.base = base;
        }

        public Map<String, Object> getVariable() {
            return variable;
        }

        public void setVariable(Map<String, Object> variable) {
            this.variable = variable;
        }
    }
}
