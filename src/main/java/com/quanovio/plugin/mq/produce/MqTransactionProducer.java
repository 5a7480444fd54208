/*
 * Sends transactional messages and runs a named method on a caller's service object as the local
 * transaction that decides commit or rollback. sendMsg resolves the topic through the pool's
 * property configurer, adds a trace id, fetches a cached executer for that service and method, and
 * sends. The executer invokes the method reflectively with an argument held in a thread-local.
 * Outside native ONS mode, each send outcome is written to the cache under the message id. The
 * pool and cache are static fields filled by instance setters, so those setters must run before
 * any sendMsg call.
 */
package com.quanovio.plugin.mq.produce;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.SerializeUtils;
import com.quanovio.plugin.mq.MqMessageListener;
import com.quanovio.plugin.mq.MqTranProducerPool;
import com.quanovio.plugin.mq.bo.MqConstants;
import com.quanovio.plugin.mq.exception.ResourceException;
import com.quanovio.plugin.mq.util.ClassUtils;
import com.quanovio.plugin.mq.util.LogUtils;
import com.quanovio.plugin.mq.util.ReflectionUtils;
import com.taobao.eagleeye.EagleEye;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqTransactionProducer {

	private static final Logger log = LoggerFactory.getLogger(MqTransactionProducer.class);
	
	/**
	 * Read once at class load, so later log-level changes do not affect the debug output below.
	 */
	private static  final boolean isDebugEnabled = log.isDebugEnabled();

    /**
     * Keyed by the service's string form joined to the method name, one executer per key shared by
     * all threads.
     */
    private static Map<Object,LocalTransactionExecuter> execters = new ConcurrentHashMap<Object,LocalTransactionExecuter>();
    
    /**
     * Reflective method lookups, cached under the same string key as the executers.
     */
    private static Map<String,Method> localMethods=new ConcurrentHashMap<String,Method>();
	
	private static MqTranProducerPool mqTranProducerPool;
	
	private static CacheClient cacheService;
	
	/**
	 * Writes a static field, so the last call from any instance wins for all senders.
	 */
	public void setMqTranProducerPool(MqTranProducerPool mqTranProducerPool) {
		MqTransactionProducer.mqTranProducerPool = mqTranProducerPool;
	}
	
	public void setCacheService(CacheClient cacheService) {
		MqTransactionProducer.cacheService = cacheService;
	}
	
	/**
	 * The topic argument is a property key replaced by its configured value; arg goes to the
	 * executer's thread-local and also to send.
	 */
	public static void sendMsg(final Object mQLocalExecuterService,String method,Object arg,String topic, String tag, Object body){
		topic = mqTranProducerPool.getPropertyConfigurer().getProperty(topic);
		Message msg = new Message(topic, tag, SerializeUtils.serialize(body));
		String traceId = getTraceId();
		// getTraceId returns "" rather than null, so this falls back to the trace id held by
		// MqMessageListener.traceIds.
		if(StringUtils.isBlank(traceId)){
			traceId = MqMessageListener.traceIds.get();
		}
		msg.putUserProperties("TraceId", traceId);
		LocalTransactionExecuter localTransactionExecuter = getLocalTranExecuter(mQLocalExecuterService,method,arg);
		TransactionProducer transactionProducer = mqTranProducerPool.getTransactionProducer(topic);
		// Uses the synchronous producer when the pool has none for this topic.
		if(transactionProducer==null) transactionProducer = mqTranProducerPool.getSynTransactionProducer(topic);
		// Cleared so that only a ResourceException built during this send is picked up by the
		// catch blocks.
		ResourceException.MQ_THREAD_EXCEPTION.set(null);
		String className=null;
		// The class name is used only in the log lines; on failure it stays null and the send
		// continues.
		try {
			 Object obj=ClassUtils.getTarget(mQLocalExecuterService);
			 className=obj.getClass().getName();
		} catch (Exception e) {
			log.error("获取生产者真实类出错，请检测代码",e);
		}
		try{
			// The executer reads its argument from a thread-local set on this thread, so it relies
			// on send calling execute on the same thread.
			SendResult srt = transactionProducer.send(msg,localTransactionExecuter,arg);
			LogUtils.printMQProducerLog(className, method, msg, body);
			if(!mqTranProducerPool.isNativeOns()){
				// Records status 0 (success) under the message id for the check period.
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_SUCCESS,MqConstants.MQ_TRAN_CHECK_EXPIRE);
				if(isDebugEnabled){
					log.debug("send tran msg msgId={"+msg.getMsgID()+"}  topic="+topic+" tag="+tag+"  key={"+msg.getKey()+"}  body={"+body+"}  SendResult={"+srt+"}");
				}
			}
			return;
		}catch(ResourceException e){
			// Prefers the exception stored for this thread, which may be one built earlier in the
			// send, over the one caught here.
			if(!mqTranProducerPool.isNativeOns())cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE,MqConstants.MQ_TRAN_CHECK_EXPIRE);
			ResourceException re = ResourceException.MQ_THREAD_EXCEPTION.get();
			log.error("send tran msg exception msg={"+msg+"}  body={"+body+"} ", re);
			if(re!=null)throw re;
			throw e;
		}catch(Throwable e){
			// Status 1 (failure) is recorded only when a message id was assigned.
			if(!mqTranProducerPool.isNativeOns() && msg.getMsgID()!=null){
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE,MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			ResourceException re = ResourceException.MQ_THREAD_EXCEPTION.get();
			log.error("send tran msg exception msg={"+msg+"}  body={"+body+"} ", re);
			// A ResourceException built anywhere during the send is rethrown in place of e, so the
			// caller sees that coded exception rather than the outer one.
			if(re!=null){
				LogUtils.printMQErrorLog(className, method, msg, body, re);
				throw re;
			}
			LogUtils.printMQErrorLog(className, method, msg, body, e);
			throw e;
		}
	}
	
	/**
	 * Same flow as the overload above, with the key also set on the message.
	 */
	public static void sendMsg(final Object mQLocalExecuterService,String method,Object arg,String topic, String tag, String key, Object body) {
		topic = mqTranProducerPool.getPropertyConfigurer().getProperty(topic);
		Message msg = new Message(topic, tag, key, SerializeUtils.serialize(body));
		String traceId = getTraceId();
		if(StringUtils.isBlank(traceId)){
			traceId = MqMessageListener.traceIds.get();
		}
		msg.putUserProperties("TraceId", traceId);
		LocalTransactionExecuter localTransactionExecuter = getLocalTranExecuter(mQLocalExecuterService,method,arg);
		TransactionProducer transactionProducer = mqTranProducerPool.getTransactionProducer(topic);
		if(transactionProducer==null) transactionProducer = mqTranProducerPool.getSynTransactionProducer(topic);
		ResourceException.MQ_THREAD_EXCEPTION.set(null);
		String className=null;
		try {
			 Object obj=ClassUtils.getTarget(mQLocalExecuterService);
			 className=obj.getClass().getName();
		} catch (Exception e) {
			log.error("获取生产者真实类出错，请检测代码",e);
		}
		try{
			SendResult srt = transactionProducer.send(msg,localTransactionExecuter,arg);
			LogUtils.printMQProducerLog(className, method, msg, body);
			if(!mqTranProducerPool.isNativeOns()){
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_SUCCESS,MqConstants.MQ_TRAN_CHECK_EXPIRE);
				if(isDebugEnabled){
					log.debug("send tran msg msgId={"+msg.getMsgID()+"}  topic="+topic+" tag="+tag+"  key={"+msg.getKey()+"}  body={"+body+"}  SendResult={"+srt+"}");
				}
			}
			return;
		}catch(ResourceException e){
			if(!mqTranProducerPool.isNativeOns())cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE,MqConstants.MQ_TRAN_CHECK_EXPIRE);
			ResourceException re = ResourceException.MQ_THREAD_EXCEPTION.get();
			log.error("send tran msg exception msg={"+msg+"}  body={"+body+"} ", re);
			if(re!=null)throw re;
			throw e;
		}catch(Throwable e){
			if(!mqTranProducerPool.isNativeOns() && msg.getMsgID()!=null){
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE,MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			ResourceException re = ResourceException.MQ_THREAD_EXCEPTION.get();
			log.error("send tran msg exception msg={"+msg+"}  body={"+body+"} ", re);
			
			if(re!=null){
				LogUtils.printMQErrorLog(className, method, msg, body, re);
				throw re;
			}
			LogUtils.printMQErrorLog(className, method, msg, body, e);
			throw e;
		}
	}
	
	/**
	 * Example: a service whose string form is "Svc@1f" and the method "save" share the key
	 * "Svc@1fsave". The argument is stored per thread, so concurrent sends through one shared
	 * executer keep separate arguments.
	 */
	private static LocalTransactionExecuter getLocalTranExecuter(final Object mQLocalExecuterService,final String methodName,final Object args){
		AbstractLocalTransactionExecuter localTransactionExecuter = (AbstractLocalTransactionExecuter) execters.get(mQLocalExecuterService+methodName);
		if(localTransactionExecuter==null){
			localTransactionExecuter = new AbstractLocalTransactionExecuter(mQLocalExecuterService,methodName);
			execters.put(mQLocalExecuterService+methodName, localTransactionExecuter);
		}
		localTransactionExecuter.setArgs(args);
		return localTransactionExecuter;
	}
	
	
	private static class AbstractLocalTransactionExecuter implements LocalTransactionExecuter{
		
    	/**
    	 * Per-thread argument, because one instance serves every thread sending with the same
    	 * service and method.
    	 */
    	private ThreadLocal<Object> args = new ThreadLocal<Object>();
    	
    	private final Object mQLocalExecuterService;
		
    	private final String methodName;
    	
    	public AbstractLocalTransactionExecuter(final Object mQLocalExecuterService,final String methodName){
    		this.mQLocalExecuterService=mQLocalExecuterService;
    		this.methodName=methodName;
    	}
    	
		public void setArgs(Object args) {
			this.args.set(args);
		}

		@Override
		public TransactionStatus execute(Message msg, Object arg) {
			try{
				invokeMethod(mQLocalExecuterService,methodName,args.get());
			}catch(Exception e){
				log.error("msgid:["+msg.getMsgID()+"]本地事务异常，默认回滚并回滚消息",e);
				return TransactionStatus.RollbackTransaction;
			}finally{
				args.set(null);
			}
			return TransactionStatus.CommitTransaction;
		}
    }
	
	/**
	 * Resolves the method by name alone through ReflectionUtils and invokes it with exactly one
	 * argument. If no method is found, the invoke call throws, which execute turns into a
	 * rollback. Exceptions from the target come back wrapped by Method.invoke, but a
	 * ResourceException has already stored itself in its thread slot when it was built.
	 */
	private static void invokeMethod(final Object mQLocalExecuterService,String methodName,Object args) throws Exception{
		Method method = localMethods.get(mQLocalExecuterService+methodName);
		if(method==null){
			method = ReflectionUtils.getDeclaredMethod(mQLocalExecuterService, methodName);
			if(method!=null)localMethods.put(mQLocalExecuterService+methodName, method);
		}
		log.debug("method="+method);
		method.invoke(mQLocalExecuterService, args);
	}
	
	/**
	 * Normalises a blank EagleEye trace id to "" so callers can test it with isBlank.
	 */
	private static final String getTraceId() {
		String traceId = EagleEye.getTraceId();
		if(StringUtils.isBlank(traceId)){
			traceId = "";
		}
		return traceId;
	}
}
