package com.quanovio.plugin.tapclient.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * TAP报文头. TIMESTAMP is written as "yyyy-MM-dd HH:mm:ss SSS" in the local time zone, as the token
 * signs it.
 */
@Data
public class UniBssHead {

    @JsonProperty("APP_ID")
    private String appId;

    @JsonIgnore
    private Date timestamp;

    @JsonProperty("TRANS_ID")
    private String transId;

    @JsonProperty("TOKEN")
    private String token;

    @JsonProperty("RESERVED")
    private List<Object> reserved;

    @JsonProperty("TIMESTAMP")
    public String getTimestampText() {
        return timestamp == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(timestamp);
    }
}
