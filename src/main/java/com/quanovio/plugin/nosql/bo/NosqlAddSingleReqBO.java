package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * <p> 添加单个 Req BO
 *
 */
@Data
public class NosqlAddSingleReqBO implements Serializable {

    private static final long serialVersionUID = 4794386173542207803L;

    /**
     * <p> 操作 Es 具体的 index 名称
     * </p>
     */
    private String index;

    /**
     * The single record to write into index.
     */
    private NosqlBO nosqlBO;


}
