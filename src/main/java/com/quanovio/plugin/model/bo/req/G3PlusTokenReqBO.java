/*
 * Holds the two fields of a token request, and Gson's @SerializedName fixes each JSON key as the
 * field's own name.
 */
package com.quanovio.plugin.model.bo.req;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;

/**
 * G3Plus 令牌  请求信息
 */
@Data
public class G3PlusTokenReqBO implements Serializable {

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("authPassword")
    private String authPassword;


}
