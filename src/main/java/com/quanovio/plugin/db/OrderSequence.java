package com.quanovio.plugin.db;

import java.sql.SQLException;

/**
 * Source of sequence values, singly or in batches, per named sequence.
 */
public interface OrderSequence {
	
	/**
	 * 获取Sequence中的下一个值
	 * 
	 * @return the next value
	 */
	long nextId() throws SQLException;

	/**
	 * 获取Sequence中的批量值
	 *
	 * @param idNum 批量的数量
	 *
	 * @return the next values
	 */
	long[] nextIds(int idNum) throws SQLException;
}
