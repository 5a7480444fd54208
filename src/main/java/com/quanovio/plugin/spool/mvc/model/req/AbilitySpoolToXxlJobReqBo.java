/*
 * Carries the input for syncing tasks to xxl-job: an access token and the task ids.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import lombok.Data;

import java.util.List;

/**
 * 同步任务到 xxl-job 的入参
 */
@Data
public class AbilitySpoolToXxlJobReqBo {
    private String token;
    private List<String> taskIds;
}
