/*
 * Generates 64-bit ids that rise with time for one worker. The synchronized nextId joins the
 * clock, the fixed worker id and a per-millisecond sequence, and keeps sequence and lastTimestamp
 * between calls.
 */
package com.quanovio.plugin.util;

/**
 * Snowflake ids: 41 bits of milliseconds since EPOCH, 10 bits of worker id, 12 bits of sequence.
 */
public class SnowflakeIdWorker {

    private static final long EPOCH = 1577836800000L; // 2020-01-01 00:00:00 UTC
    private static final long WORKER_ID_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * ~(-1L << 10) keeps the low 10 bits set, giving 1023; the mask below gives 4095 the same way.
     */
    private static final long MAX_WORKER_ID = ~(-1L << WORKER_ID_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowflakeIdWorker(long workerId) {
        if (workerId < 0 || workerId > MAX_WORKER_ID) {
            throw new IllegalArgumentException("workerId must be between 0 and " + MAX_WORKER_ID);
        }
        this.workerId = workerId;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new IllegalStateException("Clock moved backwards, refusing to generate id for " + (lastTimestamp - timestamp) + " ms");
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // The 4096th id within one millisecond wraps the sequence to 0, so the loop waits for
            // the next millisecond.
            if (sequence == 0) {
                while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
                    Thread.onSpinWait();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Worker 1 with sequence 3 at 5 ms past EPOCH gives (5<<22)|(1<<12)|3 = 20975619.
        return ((timestamp - EPOCH) << (WORKER_ID_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
