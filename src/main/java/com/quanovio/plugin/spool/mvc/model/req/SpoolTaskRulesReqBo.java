/*
 * Request object for message-task rules, built the same way: Lombok-generated accessors and
 * constructors, with further fields inherited from SpoolReqPage.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import com.quanovio.plugin.spool.model.req.SpoolReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SpoolTaskRulesReqBo extends SpoolReqPage {
    private static final long serialVersionUID = 1L;
    /**
     *消息任务id
     */
    private String  msgTaskId;
    /**
     *消息类型组id
     */
    private String  msgTypeGroupId;
    /**
     *消息任务开关
     */
    private  Integer msgTaskSwitch;
    /**
     *消息任务启动状态
     */
    private  Integer  isRunning;
    /**
     *消息任务描述
     */
    private String  msgTaskDesc;
}
