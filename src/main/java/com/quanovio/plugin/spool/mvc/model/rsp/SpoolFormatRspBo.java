/*
 * Builds the uniform response envelope. Static factories pick a SpoolCodeMsg constant, and private
 * constructors copy its code and message into two places: the respCode/respDesc pair declared here
 * and the code/message pair inherited from RspBaseBO, so both sets of names carry the same values.
 * The payload is also stored twice, in result and in data. Only the no-argument constructor is
 * public, so callers normally go through the factories; that constructor leaves every field unset.
 */
package com.quanovio.plugin.spool.mvc.model.rsp;

import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>格式化返回</p>
 *
 * @param <T>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SpoolFormatRspBo<T> extends RspBaseBO implements Serializable {

    private static final long serialVersionUID = -7205679255293823214L;

    private String respCode;
    private String respDesc;
    private T result;
    private T data;

    /**
     * A null constant leaves all four code and message fields unset but still stores the payload.
     */
    private SpoolFormatRspBo(SpoolCodeMsg spoolCodeMsg, T data) {
        if (spoolCodeMsg != null) {
            this.setRespCode(spoolCodeMsg.getCode());
            this.setRespDesc(spoolCodeMsg.getMessage());
            this.setCode(spoolCodeMsg.getCode());
            this.setMessage(spoolCodeMsg.getMessage());
        }

        this.result = data;
        this.data = data;
    }

    public static <T> SpoolFormatRspBo<T> success(T data) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.SUCCESS, data);
    }

    public static <T> SpoolFormatRspBo<T> error(T data) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.ERROR, data);
    }

    public static <T> SpoolFormatRspBo<T> notStart() {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.NOT_START);
    }

    public static <T> SpoolFormatRspBo<T> isStart() {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.IS_START);
    }

    public static <T> SpoolFormatRspBo<T> isStart(String msg) {
        // Code is IS_START's; the message is msg plus IS_START's text, e.g. "job" gives "job " plus
        // the IS_START message.
        return new SpoolFormatRspBo<>(SpoolCodeMsg.IS_START.getCode(), msg + " " + SpoolCodeMsg.IS_START.getMessage());
    }

    /**
     * data and result hold the given name, a space and the ALREADY_EXISTS text, while respDesc and
     * message hold only the constant's own text.
     */
    public static SpoolFormatRspBo<String> alreadyExists(String data) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.ALREADY_EXISTS, data + " " + SpoolCodeMsg.ALREADY_EXISTS.getMessage());
    }

    /**
     * Same shape as alreadyExists: the name and NOT_EXISTS text go into the payload, and the code
     * fields get the NOT_EXISTS constant.
     */
    public static SpoolFormatRspBo<String> notExists(String data) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.NOT_EXISTS,  data + " " + SpoolCodeMsg.NOT_EXISTS.getMessage());
    }

    /**
     * The raw failure text goes into the payload, not into respDesc, which keeps the
     * CREATION_FAILED message; changeFailed below works the same way with CHANGE_FAILED.
     */
    public static SpoolFormatRspBo<String> creationFailed(String ex) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.CREATION_FAILED, ex);
    }

    public static SpoolFormatRspBo<String> changeFailed(String ex) {
        return new SpoolFormatRspBo<>(SpoolCodeMsg.CHANGE_FAILED, ex);
    }

    /**
     * 异常
     */
    public static <T> SpoolFormatRspBo<T> error(SpoolCodeMsg spoolCodeMsg) {
        return new SpoolFormatRspBo<>(spoolCodeMsg);
    }

    /**
     * 异常
     */
    public static <T> SpoolFormatRspBo<T> error(SpoolCodeMsg spoolCodeMsg, T data) {
        return new SpoolFormatRspBo<>(spoolCodeMsg, data);
    }

    /**
     * Sets only the payload; both code and message pairs stay null.
     */
    private SpoolFormatRspBo(T data) {
        this.result = data;
        this.data = data;
    }

    /**
     * Takes code and message as free text, which lets isStart(String) join a caller prefix onto
     * the constant's message.
     */
    private SpoolFormatRspBo(String code, String message) {
        this.setRespCode(code);
        this.setRespDesc(message);
        this.setCode(code);
        this.setMessage(message);
    }

    private SpoolFormatRspBo(SpoolCodeMsg spoolCodeMsg) {
        if (spoolCodeMsg != null) {
            this.setRespCode(spoolCodeMsg.getCode());
            this.setRespDesc(spoolCodeMsg.getMessage());
            this.setCode(spoolCodeMsg.getCode());
            this.setMessage(spoolCodeMsg.getMessage());
        }
    }

    /**
     * The code is always the ERROR constant's code, and only the message varies.
     */
    private SpoolFormatRspBo(String message) {
        this.setRespCode(SpoolCodeMsg.ERROR.getCode());
        this.setRespDesc(message);
        this.setCode(SpoolCodeMsg.ERROR.getCode());
        this.setMessage(message);
    }

    public SpoolFormatRspBo() {
    }
}
