/*
 * Tree node for grouped query conditions. A group holds its own NosqlQueryBO list and nested child
 * groups, and connetType, defaulting to AND, says how it joins the next group.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class NosqlQueryGroupBO implements Serializable {

    private static final long serialVersionUID = -4622749511912741249L;

    /**
     * Sets only the children and the join type: nosqlQueryList starts empty and nestedPath stays
     * null. A null child list replaces the empty default.
     */
    public NosqlQueryGroupBO(List<NosqlQueryGroupBO> nosqlQueryGroupList, NosqlConnetType connetType){
        this.nosqlQueryGroupList = nosqlQueryGroupList;
        this.connetType = connetType;
    }

    public NosqlQueryGroupBO(){}

    /**
     * 嵌套查询对象
     */
    private List<NosqlQueryGroupBO> nosqlQueryGroupList = new ArrayList<>();

    /**
     * 查询对象
     */
    private List<NosqlQueryBO> nosqlQueryList = new ArrayList<>();

    /**
     * 我与下一个查询类型，与、或
     */
    private NosqlConnetType connetType = NosqlConnetType.AND;

    private String nestedPath;
}
