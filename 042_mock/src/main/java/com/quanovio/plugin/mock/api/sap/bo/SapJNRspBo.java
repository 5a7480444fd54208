package com.quanovio.plugin.mock.api.sap.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
public class SapJNRspBo {
    private Returns Returns;
    private Object MessageHeader;

    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class Returns {

        /**
         * Tables is typed as Object, so callers must check and cast it before reading it.
         */
        private Object Tables;
        private String RESULT;
    }
}
