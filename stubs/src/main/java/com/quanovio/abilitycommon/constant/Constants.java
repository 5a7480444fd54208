package com.quanovio.abilitycommon.constant;

/**
 * Stand-in for the gateway library's constants.
 */
public class Constants {

    public static class RegionType {
        public static final Integer NORMAL = 0;
        public static final Integer GRAY = 1;
    }

    public static class Priority {
        public static final Integer PRIORITY_LOW = 0;
        public static final Integer PRIORITY_MEDIUM = 1;
        public static final Integer PRIORITY_HIGH = 2;
    }
}
