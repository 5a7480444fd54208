package com.quanovio.abilitycommon.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the gateway library's Jackson helper.
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map toMap(String json) throws IOException {
        return MAPPER.readValue(json, Map.class);
    }
}
