package com.quanovio.plugin.util;

import com.alibaba.excel.annotation.ExcelProperty;

/**
 * @包名: com.quanovio.plugin.util
 * @说明: 解析excel获取的对象
 */
public class DocxBo {

    /**
     * 对应的excel第一列
     */
    @ExcelProperty(index = 0)
    private String targetField;

    /**
     * 对应的excel第二列
     */
    @ExcelProperty(index = 1)
    private String originField;

    /**
     * 对应的excel第三列
     */
    @ExcelProperty(index = 2)
    private String description;

    /**
     * 对应的excel第四列
     */
    @ExcelProperty(index = 3)
    private String type;

    /**
     * 对应的excel第五列
     */
    @ExcelProperty(index = 4)
    private String isNull;

    /**
     * 对应的excel第六列
     */
    @ExcelProperty(index = 5)
    private String defaultData;
}
