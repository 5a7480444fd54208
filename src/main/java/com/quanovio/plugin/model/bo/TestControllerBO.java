/*
 * Pairs an XML string with a fastjson JSONObject; Lombok's @Data supplies accessors.
 */
package com.quanovio.plugin.model.bo;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class TestControllerBO {
    private String xml;
    private JSONObject msgContext;
}
