/*
 * Top-level TAP message that Jackson writes as an object with UNI_BSS_HEAD and UNI_BSS_BODY keys.
 */
package com.quanovio.plugin.tapclient.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * TAP请求报文: {"UNI_BSS_HEAD": {...}, "UNI_BSS_BODY": {...}}
 */
@Data
public class UniBss {

    @JsonProperty("UNI_BSS_HEAD")
    private UniBssHead head;

    @JsonProperty("UNI_BSS_BODY")
    private UniBssBody body;
}
