/*
 * Request to update one element inside an array field of a document. index and id locate the
 * document, and arrayFieldName names the array. idFieldName and idValue select the element by its
 * own id field, and maps holds the key-value pairs to write into it.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.impl.NosqlBuilder;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class NosqlUpdateArrayFieldReqBO implements Serializable {

    private static final long serialVersionUID = -5527323277215484356L;

    /**
     * 索引名称或文档名称/表名称
     */
    private String index;

    /**
     * 查询id
     */
    private String id;

    /**
     * builder 构造对象
     */
    private NosqlBuilder nosqlBuilder;

    /**
     * 文档中数组字段名称
     */
    private String arrayFieldName;

    /**
     * 对象中id字段名称
     */
    private String idFieldName;

    /**
     * 对象中id值
     */
    private String idValue;

    /**
     * 更新的对象对应的key-value
     */
    private Map<String,Object> maps;
}
