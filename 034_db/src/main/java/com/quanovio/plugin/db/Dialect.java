package com.quanovio.plugin.db;

/**
 * 类Dialect.java的实现描述：分页支持抽象类，用于实现对不同数据库的分页支持
 *
 */
public abstract class Dialect {

    /**
     * 使用该方法，去拼接分页的SQL
     *
     * @param sql 原始SQL
     * @param offset 偏移量
     * @param limit 条数
     * @return 分页SQL
     */
    public abstract String getLimitString(String sql, int offset, int limit);


    /**
     * Each database subclass returns SQL derived from the given original statement.
     */
    public abstract String getCountString(String sql);

    public abstract String getLimitCountString(String sql);
}
