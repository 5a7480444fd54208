package com.quanovio.plugin.model.enums;

/**
 * @desc hparty请求码
 */
public enum ContainRequestType {

    /**
     * 增
     */
    add,
    /**
     * 改
     */
    mod,
    /**
     * 删
     */
    del;

    private String type;

}
