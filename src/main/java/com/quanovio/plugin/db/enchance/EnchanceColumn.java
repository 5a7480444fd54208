/*
 * Mutable holder for one column reference: its name, owning table, a boolean flag, the MyBatis
 * parameter binding, a result property and an alias, all set and read through plain accessors. Two
 * columns can be matched by table and name through uniqueKey.
 */
package com.quanovio.plugin.db.enchance;

import org.apache.ibatis.mapping.ParameterMapping;

public class EnchanceColumn {
	
	private String name;
	private String tableName;
	private boolean enchance;
	/**
	 * MyBatis descriptor of how a statement parameter maps to this column; it may stay null.
	 */
	private ParameterMapping parameterMapping;
	private String resultJavaProperty;
	private String alias;
	
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getResultJavaProperty() {
		return resultJavaProperty;
	}
	public void setResultJavaProperty(String resultJavaProperty) {
		this.resultJavaProperty = resultJavaProperty;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isEnchance() {
		return enchance;
	}
	public void setEnchance(boolean enchance) {
		this.enchance = enchance;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public ParameterMapping getParameterMapping() {
		return parameterMapping;
	}
	public void setParameterMapping(ParameterMapping parameterMapping) {
		this.parameterMapping = parameterMapping;
	}
	@Override
	public String toString() {
		// Leaves out parameterMapping and alias.
		return "EnchanceColumn [name=" + name + ", tableName=" + tableName + ", enchance=" + enchance
				+ ", resultJavaProperty=" + resultJavaProperty + "]";
	}
	
	/**
	 * Joins table and column with a colon, so table "user" and name "id" give "user:id". A null
	 * part becomes the text "null", so two columns with no table and the same name share one key.
	 */
	public String uniqueKey() {
		return this.tableName+":"+this.name;
	}
	
}
