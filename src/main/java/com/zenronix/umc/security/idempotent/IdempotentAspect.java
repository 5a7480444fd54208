/*
 * Rejects a call to a method annotated with Idempotent while an earlier call with the same key
 * still holds a counter in the cache. The around advice builds a key from class name, method name
 * and an MD5 of chosen fields of the first argument. getLock then increments that key with an
 * expiry; the first caller proceeds, and a later caller finding a live expiry gets
 * IllegalStateException. The caller that proceeded deletes the key through unLock once the method
 * returns or throws.
 */
package com.zenronix.umc.security.idempotent;

import cn.hutool.core.date.DateUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.cache.CacheClient;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 *
 * <b>功能描述：</b>  幂等性防范重复提交 <br>
 */
@Aspect
@Component
public class IdempotentAspect {

    private static final Logger log = LoggerFactory.getLogger(IdempotentAspect.class);

    @Resource
    private CacheClient cacheClient;


    @Pointcut(value = "@annotation(com.zenronix.umc.security.idempotent.Idempotent)")
    public void idempotentPointcut() {
        //制定切面
    }

    @Around(value = "idempotentPointcut()")
    public Object idempotentAround(ProceedingJoinPoint joinPoint) throws Throwable {

        // Only method-level join points are accepted; the annotation is then read from that
        // Method.
        if(!(joinPoint.getSignature() instanceof MethodSignature)){
            throw new IllegalArgumentException("该注解只能用于方法");
        }

        //参数
        Object[] args = joinPoint.getArgs();
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        //获取注解对象
        Idempotent annotation = method.getAnnotation(Idempotent.class);
        //获取key
        String key = generateKey(joinPoint.getTarget().getClass().getName(),method.getName(),annotation.params(), args,annotation.desc());
        //尝试加锁
        boolean isLock = getLock(key, annotation.expire(),annotation.desc());
        // getLock returns true when the key is already held, so true here means a duplicate call.
        if(isLock){
            Long expireTime = getExpireTime(key);
            log.info("{}正在执行中,锁剩余时间:{}",annotation.desc(),DateUtil.formatBetween(Optional.ofNullable(expireTime).orElse(0L)));
            //如果加锁失败了，说明存在相同请求正在执行，拒绝本次请求且不释放他人的锁
            throw new IllegalStateException(annotation.desc() + "正在执行中,请勿重复提交");
        }

        // The finally block deletes the key whether proceed returns or throws, so a failed call
        // can be retried at once.
        try {
            return joinPoint.proceed();
        } finally {
            // 如果方法执行完了，就释放该锁(这里也会存在删除别人锁的情况下，比如在过期时间时方法还没执行完)
            boolean unLock = unLock(key,annotation.desc());
            log.info("{}执行完毕,解锁结果:{}",annotation.desc(),unLock);
        }

    }

    /***
     *
     * <b>功能描述：</b>  生成key <br>
     */
    private String generateKey(String className,String methodName,String[] params,Object[] args,String desc){
        //组装key className.methodName.md5(param1,param2....)
        StringBuilder key = new StringBuilder(className).append(".").append(methodName);
        // With no params, or no arguments, the key is just class.method, so every call to that
        // method shares one lock.
        if(params == null || params.length == 0){
            return key.toString();
        }
        if(args == null || args.length < 1){
            return key.toString();
        }
        //取第一个参数
        JSONObject reqJson = JSON.parseObject(JSON.toJSONString(args[0]));
        StringBuilder param = new StringBuilder();
        for(String column:params){
            Object val = reqJson.get(column);
            if(val != null){
                // Example: params {orderNo, userId} with orderNo=A1 and userId absent builds
                // "orderNo=A1," and the trailing comma is then cut; the listed order fixes the
                // string.
                param.append(column).append("=").append(val).append(",");
            }
        }
        if(param.toString().endsWith(",")){
            param.deleteCharAt(param.length() - 1);
        }
        log.info("{}防抖锁加密前key：{},param:{}",desc,key,param);
        // If no listed field is present, the hash of an empty string is appended, so all such
        // calls share one key.
        String md5Hex = DigestUtil.md5Hex(param.toString().getBytes(StandardCharsets.UTF_8));
        key.append(".").append(md5Hex);
        log.info("{}防抖锁加密后:{}",desc,key);
        return key.toString();
    }

    /***
     *
     * <b>功能描述：</b>  获取锁 <br>
     */
    public boolean getLock(String key,int expire,String desc) {
        try{
            //计数加一并设置过期时间
            long count = cacheClient.incrExpireTime(key,expire);
            log.info("{}业务redis加锁key:{}.count:{}",desc,key,count);
            //第一次请求该接口
            if(count == 1){
                return false;
            }
            long time = cacheClient.getExpireTimeByKey(key);
            log.info("{}业务redis加锁key:{}.time:{}",desc,key,time);
            //request 已经存在且未失效，说明正在执行中....
            if(time != -1){
                // Any TTL other than -1 is taken as a live holder, so the caller is rejected.
                return true;
            }
            // A TTL of -1 is treated as a counter left without expiry; the expiry is set again and
            // the call proceeds.
            cacheClient.expire(key,expire);
            return false;
        }catch (Exception e){
            //出现异常直接放行
            log.error("{}业务redis加锁异常:{}",desc,e.getMessage());
            //添加失败将该标识符删除
            cacheClient.delete(key);
            // On a cache error the key is deleted and the call runs without a lock.
            return false;
        }
    }

    /***
     *
     * <b>功能描述：</b>  解锁 <br>
     */
    public boolean unLock(String key,String desc) {
        //释放锁
        try{
            log.info("{}业务redis解锁key:{}",desc,key);
            cacheClient.delete(key);
            return true;
        } catch (Exception e) {
            log.error("{}业务redis解锁异常:{}",desc,e.getMessage());
            //没有释放成功就再次删除
            cacheClient.delete(key);
            return false;
        }
    }

    /***
     *
     * <b>功能描述：</b>  获取过期时间 <br>
     */
    public Long getExpireTime(String key){
        // Delegates to the cache; the advice logs a null result as zero.
        return cacheClient.getExpireTimeByKey(key);
    }

}
