package com.zenronix.opermanage.common;

public class Constants {

    /** 缓存键: the number of online workflow threads, written by the workflow engine */
    public static final String ALL_ONLINE_PROCESS_COUNT = "ALL_ONLINE_PROCESS_COUNT";
}
