/*
 * Carries the task execution input: a single task id and a list of task ids.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.Data;

import java.util.List;

/**
 * 任务执行入参
 */
@Data
public class SpoolAbilityTaskReqBo {
    private String taskId;
    private List<String> taskIds;
}
