/*
 * Builds the uniform response that spool services return: a code and a description taken from a
 * SpoolCodeMsg constant, plus an optional typed result. Callers use the static factories, which
 * pick among the private constructors. Because the factories call those constructors on the raw
 * type, overloads are chosen by erased types, so a SpoolCodeMsg first argument always selects the
 * code-plus-result constructor.
 */
package com.quanovio.plugin.spool.model.rsp;

import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * callSuper = true makes equality and hash code also compare the fields inherited from RspBaseBO.
 */
@ToString
@Data
@EqualsAndHashCode(callSuper = true)
public class SpoolRspBo<T> extends RspBaseBO implements Serializable {
    private static final long serialVersionUID = -7205679255293823214L;

    private String respCode;
    private String respDesc;
    private T result;

    public static <T> SpoolRspBo<T> success(T result) {
        return new SpoolRspBo(SpoolCodeMsg.SUCCESS, result);
    }

    public static <T> SpoolRspBo<T> error(T result) {
        return new SpoolRspBo(SpoolCodeMsg.ERROR, result);
    }

    public static <T> SpoolRspBo<T> notStart() {
        return new SpoolRspBo(SpoolCodeMsg.NOT_START);
    }

    public static <T> SpoolRspBo<T> isStart() {
        return new SpoolRspBo(SpoolCodeMsg.IS_START);
    }

    /**
     * This goes through the (String, String) constructor, so the caller's text is prefixed onto
     * respDesc itself and result stays null.
     */
    public static <T> SpoolRspBo<T> isStart(String msg) {
        return new SpoolRspBo(SpoolCodeMsg.IS_START.getCode(), msg + " " + SpoolCodeMsg.IS_START.getMessage());
    }

    /**
     * The (SpoolCodeMsg, result) constructor is chosen here, so respDesc stays the plain
     * ALREADY_EXISTS message and the combined text goes into result; for example, msg "job1" gives
     * a result of "job1 " followed by that message.
     */
    public static SpoolRspBo<String> alreadyExists(String msg) {
        return new SpoolRspBo(SpoolCodeMsg.ALREADY_EXISTS, msg + " " + SpoolCodeMsg.ALREADY_EXISTS.getMessage());
    }

    public static SpoolRspBo<String> notExists(String msg) {
        return new SpoolRspBo(SpoolCodeMsg.NOT_EXISTS, msg + " " + SpoolCodeMsg.NOT_EXISTS.getMessage());
    }

    public static SpoolRspBo<String> creationFailed(String msg) {
        return new SpoolRspBo(SpoolCodeMsg.CREATION_FAILED, msg);
    }

    public static SpoolRspBo<String> changeFailed(String msg) {
        return new SpoolRspBo(SpoolCodeMsg.CHANGE_FAILED, msg);
    }

    public static <T> SpoolRspBo<T> error(SpoolCodeMsg spoolCodeMsg) {
        return new SpoolRspBo(spoolCodeMsg);
    }

    public static <T> SpoolRspBo<T> error(SpoolCodeMsg spoolCodeMsg, T result) {
        return new SpoolRspBo(spoolCodeMsg, result);
    }

    private SpoolRspBo(T result) {
        this.result = result;
    }

    private SpoolRspBo(String code, String message) {
        this.setRespCode(code);
        this.setRespDesc(message);
    }

    /**
     * A null constant leaves both respCode and respDesc null rather than failing.
     */
    private SpoolRspBo(SpoolCodeMsg spoolCodeMsg) {
        if (spoolCodeMsg != null) {
            setRespCode(spoolCodeMsg.getCode());
            setRespDesc(spoolCodeMsg.getMessage());
        }
    }

    private SpoolRspBo(String message) {
        this.setRespCode(SpoolCodeMsg.ERROR.getCode());
        this.setRespDesc(message);
    }

    private SpoolRspBo(SpoolCodeMsg spoolCodeMsg, T result) {
        if (spoolCodeMsg != null) {
            setRespCode(spoolCodeMsg.getCode());
            setRespDesc(spoolCodeMsg.getMessage());
        }
        this.result = result;
    }

    public SpoolRspBo() {
    }
}
