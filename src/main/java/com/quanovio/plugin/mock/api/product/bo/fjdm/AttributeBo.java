package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

/**
 * 属性值信息
 */
@Data
public class AttributeBo {
    /**
     * 属性编码
     */
    private String attrCode;
    /**
     * 属性key(名称)
     */
    private String attrName;
    /**
     * 属性值
     */
    private String attrValue;
    /**
     * 属性排序数（1,2,3），根据此字段排序
     */
    private String attrSeq;
    /**
     * 分组编码，类似：基本信息，属性等
     */
    private String attrGroupCode;
    /**
     * 分组名称，类似：基本信息，属性等
     */
    private String attrGroupName;
    /**
     * 分组序号，按此字段排序
     */
    private String attrGroupSeq;
}
