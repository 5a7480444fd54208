package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * <p> nosql 批量添加 Req BO
 *
 */
@Data
public class NosqlAddBatchReqBO implements Serializable {

    private static final long serialVersionUID = -5527323277215484356L;
    /**
     * <p> 所属的索引
     * </p>
     */
    private String index;

    /**
     * The records to add to index in one batch call.
     */
    private List<NosqlBO> nosqlBOList;


}
