package com.quanovio.portalcommon.enums;

/**
 * Stand-in for the portal library's wizard steps: NEXT shows another form, END closes the flow.
 */
public enum StepEnum {
    NEXT("next"),
    END("end");

    private final String code;

    StepEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
