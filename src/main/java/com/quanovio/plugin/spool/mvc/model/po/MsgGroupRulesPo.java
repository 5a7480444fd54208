package com.quanovio.plugin.spool.mvc.model.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组规则实体类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgGroupRulesPo {

    /**
     * @type 业务类型消息类型id
     * @desc 分组的唯一id
     * @otherName 业务种类id
     */
    private String msgTypeGroupId;

    /**
     * @desc 该组下的业务类型
     * @otherName 消息类型
     */
    private String msgTypes;

    /**
     * @desc 该组下的第三方名称
     * @otherName 消息第三方名称
     */
    private String msgHsns;

    /**
     * @desc 所属的任务组
     * @otherName 分组名称
     */
    private String taskGroup;

    /**
     * @desc 组描述
     * @otherName 业务类型描述
     */
    private String typesDesc;

    /**
     * @desc 定时任务
     * @otherName cron任务表达式
     */
    private String taskCron;


}
