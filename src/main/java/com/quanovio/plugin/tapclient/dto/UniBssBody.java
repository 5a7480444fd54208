package com.quanovio.plugin.tapclient.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

/**
 * TAP报文体: one entry per key, e.g. "QRYORDER_REQ" -> the request object.
 */
public class UniBssBody {

    private final Map<String, Object> data = new LinkedHashMap<>();

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getData() {
        return data;
    }
}
