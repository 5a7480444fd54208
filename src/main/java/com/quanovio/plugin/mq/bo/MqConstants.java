/*
 * Shared constants for the MQ plugin: send and consume status codes, default charset, a message-id
 * prefix, expiry values and consumer thread count.
 */
package com.quanovio.plugin.mq.bo;

public class MqConstants{
	//消息生产状态状态
	public static final Integer PRODUCT_SEND_STATUS_SUCCESS=0;
	public static final Integer PRODUCT_SEND_STATUS_FAILURE=1;
	public static final Integer PRODUCT_SEND_STATUS_TIMETOOLONG=2;
	
	public static final Integer CONSUMER_STATUS_SUCCESS=0;
	public static final Integer CONSUMER_STATUS_FAILURE=1;
	public static final Integer CONSUMER_STATUS_UPDATE=2;
	//消息默认编码
	public static final String ONS_CHARSET_DEFAULT="utf-8";
	//MQ消息返回参数
	public static final String MQ_PREFIX="MSG_ID";
	
	/**
	 * Evaluates to 7,200,000, which is two hours when read as milliseconds.
	 */
	public static final long MQ_EXPIRE = 2*60*60*1000;
	
	public static final int MQ_TRAN_EXPIRE = 5;
	/**
	 * MqTransactionProducer passes this as the expiry of every send-status entry it writes to the
	 * cache.
	 */
	public static final int MQ_TRAN_CHECK_EXPIRE = 600;
	
	//消费者线程设置
	public static final int CONSUME_THREAD_NUMS=5;
}
