/*
 * Defines the platform's unchecked exception that carries an error code and a description. The
 * cause-taking constructor builds the description by chaining earlier descriptions or by prefixing
 * the failure location. Lombok supplies getters, setters and equality over both fields.
 */
package com.quanovio.plugin.spool.exception;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.lang.reflect.InvocationTargetException;

@Data
@EqualsAndHashCode(callSuper = true)
public class DycSpoolException extends RuntimeException {
    private static final long serialVersionUID = -1382680161248201749L;

    // 错误码
    private String msgCode;

    //错误描述
    private String msgDesc;

    public DycSpoolException(String msgCode, String msgDesc, Throwable err) {
        super(err);
        this.msgCode = msgCode;
        // An exact class match is used, so subclasses fall through to the stack-trace branch. The
        // cause must be non-null, because getClass is called on it.
        if (DycSpoolException.class.equals(err.getClass())) {
            // 保存所有的错误信息
            DycSpoolException tmp = (DycSpoolException) err;
            this.msgDesc = tmp.getMsgDesc() + "," + msgDesc;
        } else if (InvocationTargetException.class.equals(err.getClass())) {
            InvocationTargetException tmp = (InvocationTargetException) err;
            try {
                // If the wrapped target is some other exception, this cast throws
                // ClassCastException. The catch then falls back to the target's message, joined
                // without a comma.
                DycSpoolException targetException = (DycSpoolException) tmp.getTargetException();
                this.msgDesc = targetException.getMsgDesc() + "," + msgDesc;
            } catch (Exception e) {
                tmp.getTargetException().printStackTrace();
                this.msgDesc = tmp.getTargetException().getMessage() + msgDesc;
            }
        } else {
            // 定位到等级异常对应的java源文件和具体行
            StackTraceElement[] stackTrace = err.getStackTrace();
            // An empty stack trace yields "message,desc". Otherwise the top frame gives a
            // description such as "Foo.java||run||42  --->  boom,desc".
            if (stackTrace.length == 0) {
                this.msgDesc = err.getMessage() + "," + msgDesc;
            } else {
                StackTraceElement stackTraceElement = stackTrace[0];
                this.msgDesc = stackTraceElement.getFileName() + "||" + stackTraceElement.getMethodName() + "||" + stackTraceElement.getLineNumber() + "  --->  " + err.getMessage() + "," + msgDesc;
            }
        }
    }

    /**
     * 透传异常
     *
     * @param err Throwable
     */
    public DycSpoolException(Throwable err) {
        super(err);
    }

    /**
     * 业务(调用业务方法)
     *
     * @param msgCode 错误码
     * @param msgDesc 错误描述
     */
    public DycSpoolException(String msgCode, String msgDesc) {
        this.msgCode = msgCode;
        this.msgDesc = msgDesc;
    }

    /**
     * 业务(调用业务方法)
     *
     * @param msgDesc 错误描述
     */
    public DycSpoolException(String msgDesc) {
        this.msgDesc = msgDesc;
    }

}
