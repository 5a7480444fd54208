package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolCheckBaseBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 正常入库
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NormalStorageBo extends SpoolCheckBaseBo {

    /**
     * mock mq消息id
     */
    private String mockMqMsgId;

    /**
     * 流量池表信息
     */
    private List<SpoolNormalPo> spoolNormalPoList;
}
