/*
 * Describes one column found in SQL: its table and name, an operator and bound value when it
 * serves as a condition, the Java bean property it maps to, and whether its value needs
 * encryption. The result interceptor reads needEncode, property, parentProperty with its type, and
 * uniqueKey from these objects to decide what to decrypt in each row. getAlias and getFullName
 * derive their values lazily from the column and table and cache them on first use.
 */
package com.quanovio.plugin.db.enchance;

/**
 * sql中字段属性描述
 */
public class EnhanceColumn {
    // 表名
    private String table;
    // 字段名
    private String column;
    // 操作符, =, <, >, ...
    private String operator;
    // 字段值
    private Object value = Integer.MIN_VALUE;
    // 表名+字段名
    private String fullName;
    // 表的列对应于javabean的属性名
    private String property;
    // javabean属性的类型
    private Class<?> propertyType;
    // select 列的字段名 或者 字段名
    private String alias;
    // 字段占位index
    private int paramIndex = -1;
    // 字段值是否需要加解密
    private boolean needEncode;
    // isCondition 是否是条件， /是否是查询列
    private boolean isCondition;

    //对resultMap或resultType中嵌套的入参数据，保存其对应的javabean的属性名
    private String parentProperty;
    //对resultMap或resultType中嵌套的入参数据，保存其对应的javabean属性的类型
    private Class<?> parentPropertyType;

    //通配标识
    private Boolean wildCard = false;

    /**
     * Falls back to the column name when no alias was set and stores it, so a later setColumn does
     * not change an alias that was already derived.
     */
    public String getAlias() {
        if (alias == null) {
            alias = column;
        }
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isCondition() {
        return isCondition;
    }

    public void setCondition(boolean isCondition) {
        this.isCondition = isCondition;
    }

    public int getParamIndex() {
        return paramIndex;
    }

    public void setParamIndex(int paramIndex) {
        this.paramIndex = paramIndex;
    }

    public boolean isNeedEncode() {
        return needEncode;
    }

    public void setNeedEncode(boolean needEncode) {
        this.needEncode = needEncode;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * Copies table, column, operator, value, needEncode, paramIndex, property, propertyType and
     * isCondition; alias, fullName, parentProperty, parentPropertyType and wildCard start at their
     * defaults in the copy, and the value object itself is shared rather than duplicated.
     */
    public EnhanceColumn copy() {
        EnhanceColumn copy = new EnhanceColumn();
        copy.setTable(table);
        copy.setColumn(column);
        copy.setOperator(operator);
        copy.setValue(value);
        copy.setNeedEncode(needEncode);
        copy.setParamIndex(paramIndex);
        copy.setProperty(property);
        copy.setPropertyType(propertyType);
        copy.setCondition(isCondition);
        return copy;
    }

    /**
     * True only while value is an Integer equal to the Integer.MIN_VALUE default from the field
     * initializer, so an explicitly set Integer.MIN_VALUE also counts as empty while a null value
     * does not.
     */
    public boolean isEmptyValue() {
        return value instanceof Integer && Integer.MIN_VALUE == (Integer) value;
    }

    /**
     * Built once from table and column joined by a dot and then cached; a null part appears as the
     * text null, so a null table with column id gives null.id.
     */
    public String getFullName() {
        if (fullName == null) {
            fullName = table + "." + column;
        }
        return fullName;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Recomputed on each call, unlike getFullName, and joined with a colon, as in user:phone; the
     * interceptor uses it to handle each table and column once per row.
     */
    public String uniqueKey() {
        return table + ":" + column;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getParentProperty() {
        return parentProperty;
    }

    public void setParentProperty(String parentProperty) {
        this.parentProperty = parentProperty;
    }

    public Class<?> getParentPropertyType() {
        return parentPropertyType;
    }

    public void setParentPropertyType(Class<?> parentPropertyType) {
        this.parentPropertyType = parentPropertyType;
    }

    /**
     * A Boolean object that starts as false, while setWildCard also accepts null.
     */
    public Boolean getWildCard() {
        return wildCard;
    }

    public void setWildCard(Boolean wildCard) {
        this.wildCard = wildCard;
    }

    @Override
    public String toString() {
        return "EnhanceColumn{" +
                "table='" + table + '\'' +
                ", column='" + column + '\'' +
                ", operator='" + operator + '\'' +
                ", value=" + value +
                ", fullName='" + fullName + '\'' +
                ", property='" + property + '\'' +
                ", propertyType=" + propertyType +
                ", alias='" + alias + '\'' +
                ", paramIndex=" + paramIndex +
                ", needEncode=" + needEncode +
                ", isCondition=" + isCondition +
                ", parentProperty='" + parentProperty + '\'' +
                ", parentPropertyType=" + parentPropertyType +
                '}';
    }
}
