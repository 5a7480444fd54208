/*
 * Request data for the before step, carrying only the channel code, trace id and MQ message id,
 * with Lombok accessors and both constructors.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SpoolAbilityBeforeReqBo {

    /**
     * 操作集团渠道
     */
    private String busiCenterCode;

    /**
     * 业务流水号
     */
    private String traceId;

    /**
     * MQ消息ID
     */
    private String mqMsgId;

}
