package com.quanovio.plugin.spool.model.req;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 回执基本Bo
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolReceiptBaseBo {

    /**
     * 请求流水号
     * （orsApi的args中获取）
     */
    private String traceId;
    /**
     * 消息唯一主键, 用于幂等校验
     * （orsApi的与MQ消息中获取）
     */
    private String mqMsgId;
    /**
     * 是否重试缴存标识 true 重试 false 不进行重试
     * （默认重试）
     * @ps 部分业务场景, 回执时只需要更新智能打印的状态, 不需要进行重新缴存
     */
    private Boolean retry = true;
    /**
     * 是否删除幂等 true 删除 false 不删除
     * （默认不删除）
     * @ps 如果为重试, 需要将消息的幂等删除, 而部分业务场景不能删除幂等信息, 如回调
     */
    private boolean removeIdempotent = false;
    /**
     * 是否为批量回执，默认为否
     * （orsApi的args中获取）
     */
    private boolean batchReceipt = false;
    /**
     * 缴存结果集
     */
    private List<SpoolBatchInfoBo> resultList;

    /**
     * 此次推送的类型
     */
    private String pushWay;
}
