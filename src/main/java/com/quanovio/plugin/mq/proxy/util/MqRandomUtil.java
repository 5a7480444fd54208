/*
 * Produces a random data center ID and a random machine ID, each in 0 to 31, from a fresh Random
 * seeded by another fresh Random.
 */
package com.quanovio.plugin.mq.proxy.util;

import java.util.Random;

public class MqRandomUtil {
    private static final int MAX_CENTER_ID = 32;
    private static final int MAX_MACHINE_ID = 32;

    //生成数据中心ID  范围是0到31
    public static long randomCenterId() {
        return new Random(new Random().nextLong()).nextInt(MAX_CENTER_ID);
    }


    //生成机器数ID  范围是0到31
    public static long randomMachineId() {
        return new Random(new Random().nextLong()).nextInt(MAX_MACHINE_ID);
    }
}
