package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Desc: 复验字段的po
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgRecheckingFieldPo {
    /** 复验字段gid */
    private String recheckingFieldId;
    /** 消息类型 */
    private String msgType;
    /** 消息hsn */
    private String msgHsn;
    /** 字段规则获取 */
    private String fieldRuleObtain;
    /** 消息顺序 */
    private Integer msgOrder;
    /** 创建时间 */
    private Date createdTime;
    /** 修改时间 */
    private Date updatedTime;
}
