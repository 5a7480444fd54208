/*
 * Builds single-line, pipe-separated log entries for three kinds of events: calls intercepted by
 * an aspect at the calling layer, calls intercepted at the business layer, and MQ messages sent or
 * consumed. Each kind writes to its own SLF4J logger, and errors go to separate error loggers. A
 * start method fills a String array with the trace id, class.method, phase flags, timestamps and a
 * JSON copy of the payload, logs it, and returns it. The caller passes that same array to the
 * matching end or error method, which overwrites the phase and time slots and logs it again. The
 * consumer start method puts the message trace id into MqMessageListener.traceIds, and aspect
 * starts on the same thread fall back to that value when EagleEye has none.
 */
package com.quanovio.plugin.mq.util;

import com.aliyun.openservices.ons.api.Message;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.base.bo.ReqInfo;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.mq.MqMessageListener;
import com.quanovio.plugin.mq.MqProducerPool;
import com.quanovio.plugin.mq.bo.ReqInfceBaseBO;
import com.quanovio.plugin.mq.bo.RspIntfaceBaseBO;
import com.quanovio.plugin.mq.interfce.MqCunsumer;
import com.taobao.eagleeye.EagleEye;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于 日志记录的类 工具方法
 *
 */
public class LogUtils { //NOSONAR

    private static final Logger log = LoggerFactory.getLogger(LogUtils.class);// 本类日志记录器

    private static final Logger aoplog = LoggerFactory.getLogger(AOPLogger.class);// 业务调用层日志记录器

    private static final Logger busilog = LoggerFactory.getLogger(BusiLogger.class);// 业务层日志记录器

    private static final Logger mqlog = LoggerFactory.getLogger(MQLogger.class);// mq日志记录器

    private static final Logger aopErrorLog = LoggerFactory.getLogger(AOPErrorLogger.class);// 业务调用层报错日志记录器

    private static final Logger busiErrorLog = LoggerFactory.getLogger(BusiErrorLogger.class);// 业务层报错日志记录器

    private static final Logger mqErrorLog = LoggerFactory.getLogger(MQErrorLogger.class);// mq报错日志记录器


    private static final String SEPARATOR = "|";// 分隔符

    private static final String CLASS_METHOD_SEPARATOR = "."; // 函数与方法分割点

    private static final String START_IDENTIFICATION = "1";// 起始标识

    private static final String END_IDENTIFICATION = "2";// 结尾标识

    private static final String ERROR_IDENTIFICATION = "0";// 错误标识

    private static final String MQPRODUCER = "1";// mq消息生产者

    private static final String MQCONSUMER = "2";// mq消息消费者

    private static final ObjectMapper mapper = new ObjectMapper();// 用于转换成json串的工具类

    /**
     * The key is the consumer class name, "|" and the consumer id, for example "a.B|CID_X". The
     * value holds the class name and the value configured for that id.
     */
    private static final Map<String,String[]> classNameMap = new ConcurrentHashMap<>();// 用于存放 MQCONSUMER 日志所要用到类名及方法名的固定串信息

    private static final String CONSUMER_METHOD_NAME = "execute";// mq消费者的方法名
    
    private static final String excludeMethods = "subscribe"; // 排除的方法
    
	/**
	 * This field is static but is set through an instance setter, so one configured bean supplies
	 * it to every static caller. It is read only by getMQConsumerStartLog.
	 */
	private static Properties propertyConfigurer;// 配置信息

    public Properties getPropertyConfigurer() {
		return propertyConfigurer;
	}

	/**
	 * This writes the shared static field, so the most recent call decides the value used by all
	 * consumer logging.
	 */
	public void setPropertyConfigurer(Properties propertyConfigurer) {
		LogUtils.propertyConfigurer = propertyConfigurer;
	}
    
	/** 打印切面调用日志(起始)
     * <br/>
     * @param pjp
     * @return
     */
    public static final String[] printAopStartLog(ProceedingJoinPoint pjp){
        Long nowTime = System.currentTimeMillis();
        // 在排除的方法直接退出
		String className = pjp.getTarget().getClass().getName();
		String methodString = pjp.getSignature().getName();
		// The method returns null for subscribe and for execute, the method name that the MQ
		// consumer lines already use. The end and error methods return early on that null, so no
		// aspect line is written for these calls.
		if(excludeMethods.equals(methodString) || CONSUMER_METHOD_NAME.equals(methodString)) {
			return null;
		}
    	// EagleEye is tried first. If it gives a blank id, the id stored by the last consumer
    	// start on this thread is used, which may itself be null.
    	String traceId = getTraceId();
    	if(StringUtils.isBlank(traceId)) {
    		traceId = MqMessageListener.traceIds.get();
    	}
    	StringBuilder classAndMethod = new StringBuilder();
        classAndMethod.append(className);
        classAndMethod.append(CLASS_METHOD_SEPARATOR);
        classAndMethod.append(methodString);
        // The slots are: 0 trace id, 2 class.method, 3 phase (1 start, 2 end, 0 error), 4 fixed 1,
        // 5 start time, 6 end or error time, 7-15 request fields, 16 request JSON, 17 response
        // JSON, 18 code, 19 description, 20 stack trace. Slots left null print as empty.
        String[] infos = new String[21];
        infos[0] = traceId;
        infos[1] = "";
        infos[2] = classAndMethod.toString();
        infos[3] = START_IDENTIFICATION;
        infos[4] = START_IDENTIFICATION;
        infos[5] = nowTime.toString();
        infos[6] = "";
        Object[] params = pjp.getArgs();
        ReqInfceBaseBO req = null;
        ReqInfo reqinfo = null;
        // Request fields come only from a first argument of type ReqInfceBaseBO. Otherwise slots
        // 7-20 stay null at the start and print as empty.
        if(params != null && params.length > 0 && params[0] instanceof ReqInfceBaseBO){
	            req = (ReqInfceBaseBO)params[0];
	            String reqNo = req.getReqNo();
	            if(StringUtils.isBlank(reqNo)){
	                reqNo = "";
	            }
                infos[7] = reqNo;
                infos[8] = req.getSerialNumberBase();
                infos[9] = req.getIccidBase();
	            infos[10] = req.getProvinceCode();
	            infos[11] = req.getCityCode();
	            infos[12] = req.getDistrictCode();
	            infos[13] = req.getDepartId();
	            infos[14] = req.getChannelId();
	            // Province "11" and staff "S01" give "11_S01".
	            infos[15] = req.getProvinceCode()+"_"+req.getStaffId();
                try {
                    infos[16] = mapper.writeValueAsString(params[0]);
                } catch (JsonProcessingException e) {
                    // If JSON conversion fails, toString is used instead. CRLF pairs are removed
                    // so the entry stays on one log line.
                    infos[16] = ("请求报文转json出错，改用toString方法" + params[0]).replace("\r\n", "");
                }
                infos[17] = "";
                infos[18] = "";
                infos[19] = "";
                infos[20] = "";
	        }
        aoplog.info(getLogInfoByStrings(infos));
        return infos;
    }
	
	/**
	 * 打印切面跑出异常日志
	 * <br/>
	 * @param infos
     * @param keyWord           关键字
	 * @param e 
	 */
	public static void printAopErrorLog(String[] infos, String keyWord, Throwable e) {
		// A null array means the start method skipped this call.
		if(infos == null) {
			return;
		}
		Long nowTime = System.currentTimeMillis();
        // Slot 3 becomes 0, slot 6 takes the error time, and slot 18 takes the fixed code 8888.
        // Slot 20 takes the stack trace with CRLF pairs removed. The request slots from the start
        // are kept.
        infos[3] = ERROR_IDENTIFICATION;
        infos[6] = nowTime.toString();
        infos[18] = "8888";
        infos[20] = ThrowableInfoUtils.getThrowableStrRep(e).replace("\r\n", "");
        aopErrorLog.error(getLogInfoByStrings(infos));
	}

	/**
	 * 打印切面结束日志
	 * <br/>
	 * @param infos
     * @param keyWord           关键字
	 * @param obj
	 */
	public static void printAopEndLog(String[] infos, String keyWord, Object obj) {
		if(infos == null) {
			return;
		}
		Long nowTime = System.currentTimeMillis();
        infos[3] = END_IDENTIFICATION;
        infos[6] = nowTime.toString();
		// Two response types fill slots 17-19 with different getters. For any other result,
		// including null, those slots keep whatever they held.
		if(obj != null && obj instanceof RspIntfaceBaseBO){
			RspIntfaceBaseBO o = (RspIntfaceBaseBO)obj;
			try {
				infos[17] = mapper.writeValueAsString(obj);
			} catch (JsonProcessingException e) {
				infos[17] = ("请求报文转json出错，改用toString方法"+obj).replace("\r\n", "");
			}
            infos[18] = o.getRespCode();
            infos[19] = o.getRespDesc();
		}else if(obj != null && obj instanceof RspBaseBO){
	        RspBaseBO o = (RspBaseBO)obj;
            try {
                infos[17] = mapper.writeValueAsString(obj);
            } catch (JsonProcessingException e) {
                infos[17] = ("请求报文转json出错，改用toString方法"+obj).replace("\r\n", "");
            }
            infos[18] = o.getCode();
            infos[19] = o.getMessage();
        }
        aoplog.info(getLogInfoByStrings(infos));
	}


    /**
     * 打印mq生产者发送日志
     * <br/>
     * @param msg
     */
    public static final void printMQProducerLog(String className, String method, Message msg, Object body){
        // Each producer line uses 18 slots: 3 is 1 for producer, 4 is the phase, 5 is fixed "1.1",
        // 6 and 7 both hold the send time, 8 holds the producer id for the topic, 9 to 13 hold
        // topic, tag, message id and key, and 16 holds the body JSON.
        Long nowTime = System.currentTimeMillis();
        String[] infos = new String[18];
        StringBuilder classAndMethod = new StringBuilder();
        classAndMethod.append(className);
        classAndMethod.append(CLASS_METHOD_SEPARATOR);
        classAndMethod.append(method);
        // The trace id is read from the message user property "TraceId", so it is set only if the
        // sender added that property.
        infos[0] = msg.getUserProperties("TraceId");
        infos[1] = "";
        infos[2] = classAndMethod.toString();
        infos[3] = MQPRODUCER;
        infos[4] = START_IDENTIFICATION;
        infos[5] = "1.1";
        infos[6] = nowTime.toString();
        infos[7] = infos[6];
        // The producer id is looked up by topic. A topic with no entry gives null, which prints as
        // empty.
        infos[8] = MqProducerPool.producerIds.get(msg.getTopic());
        infos[9] = msg.getTopic();
        infos[10] = msg.getTag();
        infos[11] = "";
        infos[12] = msg.getMsgID();
        infos[13] = msg.getKey();
        infos[14] = "";
        infos[15] = "";
        try {
            infos[16] = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            infos[16] = ("请求报文转json出错，改用toString方法"+body).replace("\r\n", "");
        }
        mqlog.info(getLogInfoByStrings(infos));
    }
    
    /** 打印mq生产者发送错误日志
     * <br/>
     * @param msg
     */
    public static void printMQErrorLog(String className, String method, Message msg, Object body, Throwable e){
        // This uses the same layout as the send line, except that slot 4 is 0 and slot 17 holds
        // the stack trace. It goes to the MQ error logger.
        Long nowTime = System.currentTimeMillis();
        String[] infos = new String[18];
        StringBuilder classAndMethod = new StringBuilder();
        classAndMethod.append(className);
        classAndMethod.append(CLASS_METHOD_SEPARATOR);
        classAndMethod.append(method);
        infos[0] = msg.getUserProperties("TraceId");
        infos[1] = "";
        infos[2] = classAndMethod.toString();
        infos[3] = MQPRODUCER;
        infos[4] = ERROR_IDENTIFICATION;
        infos[5] = "1.1";
        infos[6] = nowTime.toString();
        infos[7] = infos[6];
        infos[8] = MqProducerPool.producerIds.get(msg.getTopic());
        infos[9] = msg.getTopic();
        infos[10] = msg.getTag();
        infos[11] = "";
        infos[12] = msg.getMsgID();
        infos[13] = msg.getKey();
        infos[14] = "";
        infos[15] = "";
        try {
            infos[16] = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e1) {
            infos[16] = ("请求报文转json出错，改用toString方法"+body).replace("\r\n", "");
        }
        infos[17] = ThrowableInfoUtils.getThrowableStrRep(e).replace("\r\n", "");
        mqErrorLog.error(getLogInfoByStrings(infos));
    }
    
    /** 
     * 打印mq消费者消费日志
     * <br/>
     * @param msg
     */
    public static final String[] printMQConsumerStartLog(final Message msg, final MqCunsumer consumer, Object obj){
        // The returned array must be kept and passed to printMQConsumerEndLog or
        // printMQConsumerErrorLog, which fill in slot 7.
        String[] infos = getMQConsumerStartLog(msg, consumer, obj);
        mqlog.info(getLogInfoByStrings(infos));
        return infos;
    }
    
    /**
     * Consumer lines use 3 = 2 for consumer, 6 = start time, 7 = end or error time (filled later),
     * and 8 = the configured value for the consumer id. This builds the array without logging it.
     */
    public static final String[] getMQConsumerStartLog(Message msg, MqCunsumer consumer, Object obj){
    	Long nowTime = System.currentTimeMillis();
        String[] infos = new String[18];
        String className = null;
        // For a JDK proxy, the invocation handler's class is logged instead of the generated proxy
        // class, and it is also part of the cache key.
        if(Proxy.isProxyClass(consumer.getClass())){
        	className = Proxy.getInvocationHandler(consumer).getClass().getName();
        }else{
        	className = consumer.getClass().getName();
        }
        // Caches the class name and configured value per consumer class and consumer id. If two threads miss at
        // the same time, both compute the same pair and both put it, which is harmless.
        // propertyConfigurer must have been set before the first message is consumed.
        String consumerId = consumer.subscribe().getConsumerId();
        String cacheKey = className + SEPARATOR + consumerId;
        String[] consumerInfos = classNameMap.get(cacheKey);
        if(consumerInfos == null){
        	consumerInfos = new String[2];
        	consumerInfos[0] = className;
        	consumerInfos[1] = propertyConfigurer.getProperty(consumerId);
        	classNameMap.put(cacheKey, consumerInfos);
        }
        StringBuilder classAndMethod = new StringBuilder();
        classAndMethod.append(consumerInfos[0]);
        classAndMethod.append(CLASS_METHOD_SEPARATOR);
        classAndMethod.append(CONSUMER_METHOD_NAME);
        infos[0] = msg.getUserProperties("TraceId");
        // Storing the id on this thread lets aspect start lines for calls made while handling the
        // message share the message trace id when EagleEye gives none.
        MqMessageListener.traceIds.set(infos[0]);
        infos[1] = "";
        infos[2] = classAndMethod.toString();
        infos[3] = MQCONSUMER;
        infos[4] = START_IDENTIFICATION;
        infos[5] = "1.1";
        infos[6] = nowTime.toString();
        infos[7] = "";
        infos[8] = consumerInfos[1];
        infos[9] = msg.getTopic();
        infos[10] = msg.getTag();
        infos[11] = "";
        infos[12] = msg.getMsgID();
        infos[13] = msg.getKey();
        infos[14] = "";
        infos[15] = "";
        // obj 为null时，表示消息体为null，不做任何操作
        if(obj != null) {
	        try {
	            infos[16] = mapper.writeValueAsString(obj);
	        } catch (JsonProcessingException e) {
	            infos[16] = ("请求报文转json出错，改用toString方法"+obj).replace("\r\n", "");
	        }
        }
        return infos;
    }
    
    /**
     * There is no null check here. The array must come from getMQConsumerStartLog. Slot 6 keeps
     * the start time, so the two slots together give the duration.
     */
    public static void printMQConsumerEndLog(String[] infos){
    	 Long nowTime = System.currentTimeMillis();
         infos[4] = END_IDENTIFICATION;
         infos[7] = nowTime.toString();
         mqlog.info(getLogInfoByStrings(infos));
    }
    
    /**
     * Like the end log, this needs the array from the start. It sets phase 0 and the error time,
     * and writes the stack trace without CRLF pairs into slot 17.
     */
    public static void printMQConsumerErrorLog(String[] infos, Throwable e){
       	 Long nowTime = System.currentTimeMillis();
         infos[4] = ERROR_IDENTIFICATION;
         infos[7] = nowTime.toString();
         infos[17] = ThrowableInfoUtils.getThrowableStrRep(e).replace("\r\n", "");
         mqErrorLog.error(getLogInfoByStrings(infos));
    }
    
    /** 
     * 打印业务层切面业务接口声明(起始)
     * <br/>
     * @param pjp
     * @return
    */
    public static final String[] printBusiAopStartLog(ProceedingJoinPoint pjp){
        Long nowTime = System.currentTimeMillis();
        // The trace id is resolved before the exclusion check, using the same
        // EagleEye-then-thread-local fallback.
        String traceId = getTraceId();
    	if(StringUtils.isBlank(traceId)) {
    		traceId = MqMessageListener.traceIds.get();
    	}
        String className  = pjp.getTarget().getClass().getName();
        String methodString = pjp.getSignature().getName();
		if(excludeMethods.equals(methodString) || CONSUMER_METHOD_NAME.equals(methodString)) {
			return null;
		}
        StringBuilder classAndMethod = new StringBuilder();
        classAndMethod.append(className);
        classAndMethod.append(CLASS_METHOD_SEPARATOR);
        classAndMethod.append(methodString);
        // Unlike the calling-layer start, this leaves slot 1 null, puts "1.1" in slot 4, and never
        // fills slots 7-15. Those slots print as empty.
        String[] infos = new String[21];
        infos[0] = traceId;
        infos[2] = classAndMethod.toString();
        infos[3] = START_IDENTIFICATION;
        infos[4] = "1.1";
        infos[5] = nowTime.toString();
        infos[6] = "";
        Object[] params = pjp.getArgs();
        // A single argument is written as its own JSON. Several arguments are joined in brackets.
        // A null argument, or one that fails conversion, appends the literal null: the arguments
        // ("a", null) give ["a",null] with the quotes Jackson adds around "a".
        if(params != null && params.length > 0){
        	if(params.length == 1) {
	 	       try {
	                infos[16] = mapper.writeValueAsString(params[0]);
	            } catch (JsonProcessingException e) {
	                infos[16] = ("请求报文转json出错，改用toString方法"+params[0]).replace("\r\n", "");
	            }
        	}else {
        		StringBuilder paramsStr = new StringBuilder();
        		paramsStr.append("[");
        		String objStr = null;
				for(Object obj : params) {
					objStr = null;
					if(obj != null) {
						try {
							objStr = mapper.writeValueAsString(obj);
						} catch (JsonProcessingException e) {
			                objStr = null;
						}
					}
					paramsStr.append(objStr);
					paramsStr.append(",");
				}
				// This drops the trailing comma. The branch runs only for two or more arguments,
				// so at least one comma exists.
				paramsStr.setLength(paramsStr.length()-1);
        		paramsStr.append("]");
        		infos[16] = paramsStr.toString();
        	}
        }
        busilog.info(getLogInfoByStrings(infos));
        return infos;
    }
	
	/**
	 * 业务层打印切面跑出异常日志
	 * <br/>
	 * @param infos
	 * @param e 
	 */
	public static void printBusiAopErrorLog(String[] infos, Throwable e) {
		if(infos == null) {
			return;
		}
		Long nowTime = System.currentTimeMillis();
        infos[3] = ERROR_IDENTIFICATION;
        infos[6] = nowTime.toString();
        // This uses the same error code and stack trace slots as the calling-layer error line, but
        // writes to the business error logger.
        infos[18] = "8888";
        infos[20] = ThrowableInfoUtils.getThrowableStrRep(e).replace("\r\n", "");
        busiErrorLog.error(getLogInfoByStrings(infos));
	}

	/**
	 * 业务层打印切面结束日志
	 * <br/>
	 * @param infos
	 */
	public static void printBusiAopEndLog(String[] infos) {
		// Only the phase and end time change. No return value is recorded at the business layer.
		if(infos == null) {
			return;
		}
		Long nowTime = System.currentTimeMillis();
        infos[3] = END_IDENTIFICATION;
        infos[6] = nowTime.toString();
        busilog.info(getLogInfoByStrings(infos));
	}

	/**
	 * This joins the slots with "|" and turns null or whitespace-only values into empty strings.
	 * Then it removes the trailing separator. For example, ["t", null, "x"] becomes "t|" + "|" +
	 * "x|", which is trimmed to "t||x". A single blank slot gives length 1 and keeps its "|".
	 */
	private static final String getLogInfoByStrings(String[] infos) {
    	StringBuilder stb = new StringBuilder();
    	for(String info:infos){
    		if(StringUtils.isBlank(info)){
    			info = "";
    		}
    		stb.append(info + SEPARATOR);
    	}
    	if(stb.length() > 1){
    		stb.setLength(stb.length() - 1);
    	}
    	return stb.toString();
    }
    
    /**
     * A blank EagleEye id is returned as "", so callers can test isBlank and fall back to the
     * thread-local id.
     */
    private static final String getTraceId() {
    	String traceId = EagleEye.getTraceId();
    	if(StringUtils.isBlank(traceId)){
    		traceId = "";
    	}
    	return traceId;
    }
}
