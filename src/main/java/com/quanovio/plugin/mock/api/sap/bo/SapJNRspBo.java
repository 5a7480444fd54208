/*
 * Maps a JSON response holding a Returns object (RESULT string, untyped Tables) and an untyped
 * MessageHeader, with JsonProperty fixing each JSON key name.
 */
package com.quanovio.plugin.mock.api.sap.bo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
public class SapJNRspBo {
    @JsonProperty("Returns")
    private Returns Returns;
    @JsonProperty("MessageHeader")
    private Object MessageHeader;

    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class Returns {

        @JsonProperty("Tables")
        private Object Tables;
        @JsonProperty("RESULT")
        private String RESULT;
    }
}
