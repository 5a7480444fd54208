package com.quanovio.plugin.db;

/**
 * Builds database-specific SQL for paging and counting; subclasses supply the syntax.
 */
public abstract class Dialect {

	/**
	 * Generate a limit string
	 * 
	 * @param sql
	 * @param offset
	 *            the row number of start to paging, start as 0.
	 * @param limit
	 *            page size
	 */
	public abstract String getLimitString(String sql, int offset, int limit);

	/**
	 * Generate a count string
	 */
	public abstract String getCountString(String sql);
}
