/*
 * Holds a user ID, a client IP and a string-keyed context map per thread in inheritable thread
 * locals, so a thread started by one that has set them begins with the same values. The getters
 * return null until the values are set.
 */
package com.quanovio.authority.holder;

import java.util.HashMap;

/**
 * 用于存放用户信息的容器
 * 将用户信息存放于本地线程变量中
 */
public abstract class UserHolder {
    /** ThreadLocal只能存在一个值，要想获取一组值需要使用HashMap的方式，所以如果是这种情况就不能再使用多个ThreadLocal标签，而是每个值使用一个键的方式取值*/
    private static InheritableThreadLocal<String> THREAD_LOCAL_USER_ID = new InheritableThreadLocal<>();

    /** 用户ip */
    private static InheritableThreadLocal<String> THREAD_LOCAL_IP = new InheritableThreadLocal<>();
    /** 上下文信息 */
    private static InheritableThreadLocal<HashMap<String,Object>> THREAD_LOCAL_CONTEXT = new InheritableThreadLocal<HashMap<String,Object>>() {
        // Gives a new child thread its own copy of the parent's map, so later puts in either
        // thread stay apart. The stored values are still shared objects, and a null parent map
        // stays null.
        @Override
        protected HashMap<String,Object> childValue(HashMap<String,Object> parentValue) {
            return parentValue == null ? null : new HashMap<String,Object>(parentValue);
        }
    };
    

    public static void setUserId(String userId){
        THREAD_LOCAL_USER_ID.set(userId);
    }

    public static void setIp(String ip){
        THREAD_LOCAL_IP.set(ip);
    }
    

    /**
     * 获取用户信息
     */
    public static String getUserId(){
        return THREAD_LOCAL_USER_ID.get();
    }
    public static String getIp(){
        return THREAD_LOCAL_IP.get();
    }
    
    /**
     * 设置上下文信息
     */
    public static void setContextData(String key,Object value){
        // No initial value is defined, so the map is created on the first put; without this, put
        // would fail on null.
        if (THREAD_LOCAL_CONTEXT.get() == null){
            THREAD_LOCAL_CONTEXT.set(new HashMap<String, Object>());
        }
        THREAD_LOCAL_CONTEXT.get().put(key,value);

    }

    /**
     * 获取上下文信息
     */
    public static Object getContextData(String key){
        if (THREAD_LOCAL_CONTEXT.get() == null){
            return null;
        }
        return THREAD_LOCAL_CONTEXT.get().get(key);
    }

}
