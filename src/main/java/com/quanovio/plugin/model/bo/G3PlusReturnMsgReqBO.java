package com.quanovio.plugin.model.bo;

import lombok.Data;

/**
 * @description G3Plus落地返回报文: message and content as the supplier sends them (encrypted)
 */
@Data
public class G3PlusReturnMsgReqBO {

    private String returnCode;

    private String message;

    private String content;
}
