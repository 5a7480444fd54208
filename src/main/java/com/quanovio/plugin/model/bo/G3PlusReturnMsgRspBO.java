package com.quanovio.plugin.model.bo;

import com.google.gson.JsonObject;

import lombok.Data;

/**
 * @description G3Plus响应报文: message and content decrypted
 */
@Data
public class G3PlusReturnMsgRspBO {

    private String returnCode;

    private String message;

    private JsonObject content;
}
