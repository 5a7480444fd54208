/*
 * Serializable holder for one message task's rule settings: fetch and delete ESB values, a push
 * path, Integer switches, pool and batch sizes, a running flag, a description and timestamps;
 * Lombok generates accessors, equals, hashCode, toString and both constructors.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes all 18 fields in declaration order, so reordering or inserting
 * fields silently shifts its arguments; the Integer switches and sizes may be null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgTaskRulesPo implements Serializable {
    /**
     * Keep this fixed so instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 消息任务ID
     */
    private String msgTaskId;
    /**
     * 消息分组ID
     */
    private String msgTypeGroupId;
    /**
     * 消息获取ESB
     */
    private String msgTaskGetEsb;
    /**
     * 消息删除ESB
     */
    private String msgTaskDelEsb;
    /**
     * 消息任务推送路径
     */
    private String msgTaskPushPath;
    /**
     * 消息任务稽核开关
     */
    private Integer msgRecheckingSwitch;
    /**
     * 消息垃圾消息过滤开关
     */
    private Integer msgGarbageSwitch;
    /**
     * 消息业务标识
     */
    private Integer msgBusinessSwitch;
    /**
     * 消息是否分批处理
     */
    private Integer msgBatchSwitch;
    /**
     * 分批消息孵化消息后是否继续分批
     */
    private Integer msgBatchSwitchAfter;
    /**
     * 消息任务开关
     */
    private Integer msgTaskSwitch;
    /**
     * 消息任务线程池子个数
     */
    private Integer msgTaskPoolSize;
    /**
     * 批量阈值
     */
    private Integer msgTaskBatchSize;
    /**
     * 批量次数
     */
    private Integer msgTaskBatchNum;
    /**
     * 是否正在运行
     */
    private Integer isRunning;

    /**
     * Sixteenth all-args constructor argument, between isRunning and createdTime.
     */
    private String msgTaskDesc;
    /**
     * 创建时间
     */
    private Date createdTime;
    /**
     * 修改时间
     */
    private Date updatedTime;
}
