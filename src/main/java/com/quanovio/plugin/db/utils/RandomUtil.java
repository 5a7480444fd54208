/*
 * Returns random center and machine ids, each from 0 to 31.
 */
package com.quanovio.plugin.db.utils;

import java.util.Random;

public class RandomUtil {

	private static final int MAX_CENTER_ID = 32;

	private static final int MAX_MACHINE_ID = 32;

	public static long randomCenterId(){
		// Seeds a new Random from another Random's nextLong, then nextInt(32) gives 0..31.
		return new Random(new Random().nextLong()).nextInt(MAX_CENTER_ID);
	}
	public static long randomMachineID(){
		return new Random(new Random().nextLong()).nextInt(MAX_MACHINE_ID);
	}

}
