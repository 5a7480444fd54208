package com.quanovio.abilitycommon.exception;

import com.quanovio.abilitycommon.model.bo.CodeMsg;

/**
 * Stand-in for the gateway library's plugin failure: the gateway answers the caller with codeMsg.
 */
public class AbilityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final CodeMsg codeMsg;

    public AbilityException(CodeMsg codeMsg) {
        super(codeMsg.getRspDesc());
        this.codeMsg = codeMsg;
    }

    public AbilityException(CodeMsg codeMsg, Throwable cause) {
        super(codeMsg.getRspDesc(), cause);
        this.codeMsg = codeMsg;
    }

    public AbilityException(String desc) {
        this(new CodeMsg(CodeMsg.E_PLUGIN_ERROR.getRspCode(), desc));
    }

    public AbilityException(String code, String desc) {
        this(new CodeMsg(code, desc));
    }
}
