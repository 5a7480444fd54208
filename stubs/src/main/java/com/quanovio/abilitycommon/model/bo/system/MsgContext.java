package com.quanovio.abilitycommon.model.bo.system;

import lombok.Data;

/**
 * Stand-in for the gateway library's per-request context handed to each plugin.
 */
@Data
public class MsgContext {

    private EsbAbility esbAbility = new EsbAbility();

    private SelfDefHeader selfDefHeader = new SelfDefHeader();

    private TlogReqHeader tlogReqHeader = new TlogReqHeader();

    private TlogRspHeader tlogRspHeader = new TlogRspHeader();

    private Boolean isAddToken;

    private String authUserName;
}
