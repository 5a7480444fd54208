package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Desc: 复验的po
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgRecheckingPo {
    /** Gid */
    private String recheckingId;
    /** 复验标识 */
    private String recheckingCode;
    /** 消息hsn */
    private String msgHsn;
    /** 消息类型 */
    private String msgType;
    /** 复验路线 */
    private Integer recheckingRoute;
    /** 创建时间 */
    private Date createdTime;
    /** 开始时间 */
    private Date startTime;
    /** 结束时间 */
    private Date endTime;
}
