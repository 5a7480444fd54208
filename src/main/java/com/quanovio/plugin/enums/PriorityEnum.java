/*
 * Maps the numeric priority codes 0, 1 and 2 to their low, medium and high display names.
 */
package com.quanovio.plugin.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum PriorityEnum {
    PRIORITY_LOW(0, "低"),
    PRIORITY_MEDIUM(1, "中"),
    PRIORITY_HIGH(2, "高"),;

    @Getter
    private final int code;

    @Getter
    private final String name;

    public static String getPriorityValueByCode(final int code) {
        // Unknown codes fall back to the low name, so 5 gives "低" while 2 gives "高".
        return Arrays.stream(PriorityEnum.values()).filter(e -> e.code == code).findFirst().orElse(PRIORITY_LOW).getName();
    }
}
