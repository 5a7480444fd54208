package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 异常入库
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AbnormalStorageBo {

    /**
     * 上下文
     */
    private SpoolContext spoolContext;

    /**
     * 异常入库的错误原因
     */
    private String errorReason;
}
