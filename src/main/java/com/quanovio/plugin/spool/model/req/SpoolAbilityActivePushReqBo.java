/*
 * Carries the input for an active push: one task id, a list of task ids and a JSON result payload.
 */
package com.quanovio.plugin.spool.model.req;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;

/**
 * 主动推送入参
 */
@Data
public class SpoolAbilityActivePushReqBo {
    private String taskId;
    private List<String> taskIds;
    private JSONObject result;
}
