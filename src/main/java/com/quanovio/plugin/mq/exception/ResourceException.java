/*
 * Unchecked exception with a message code that stores each newly built instance in a per-thread
 * slot, so code on the same thread can later recover the latest one raised.
 */
package com.quanovio.plugin.mq.exception;

public class ResourceException extends RuntimeException {

	/**
	 * Both constructors set this; MqTransactionProducer clears it before a send and reads it after
	 * a failure to rethrow this exception.
	 */
	public static final ThreadLocal<ResourceException> MQ_THREAD_EXCEPTION=new ThreadLocal<ResourceException>();
	
	private static final long serialVersionUID = -1814155355569144196L;

    /**
     * 错误码
     */
    private String              msgCode;
    /**
     * Only the three-argument constructor fills this, so it is null otherwise.
     */
    private String[]				args;


    public String getMsgCode() {
        return msgCode;
    }

    public String[] getArgs()
    {
      return this.args;
    }

    public String getMsgInfo() {
        return getMessage();
    }

    public ResourceException(String msgId, String message) {
        super(message);
        msgCode = msgId;
        MQ_THREAD_EXCEPTION.set(this);
    }

    public ResourceException(String msgId, String message, Throwable cause) {
        super(message, cause);
        args=new String[1];
        args[0]=message;
        msgCode = msgId;
        MQ_THREAD_EXCEPTION.set(this);
    }
}
