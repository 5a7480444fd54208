/*
 * String codes for how data-scope permissions are supplied: a filter condition, an ID collection
 * from a custom interface, a local file, or other.
 */
package com.quanovio.plugin.base.constant;

public class DataScopeType {
    /**
     * 数据范围过滤条件
     */
    public static final String CONDITION_TYPE = "1";

    /**
     * 自定义接口，返回数据权限集合ID
     */
    public static final String COLLECTION_TYPE = "2";

    /**
     * 自定义接口，返回本地文件
     */
    public static final String FILE_TYPE = "3";

    /**
     * 其他
     */
    public static final String OTHER = "4";
}
