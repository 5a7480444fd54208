package com.quanovio.plugin.db;

/**
 * Converase constant values for page
 *
 */
public class PageConstant {

	/** Not Paging */
	public static final int NOT_PAGING = -1;

}
