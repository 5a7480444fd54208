/*
 * Forwards every producer operation to one strategy-specific producer. That producer is built in
 * the constructor from the ExtInfo that MQUtils.getExtInfoMapping holds for the strategy name. The
 * wrapper adds a started flag, so repeated startup or shutdown calls reach the delegate only on a
 * real state change. It also passes the Spring ApplicationContext on to the delegate when the
 * delegate can accept one.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.uuid.mq.proxy.ext.ExtInfo;
import com.quanovio.plugin.uuid.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProxyMessageSenderWrapper implements ProxyMessageProducerEx, ApplicationContextAware{
    
    /**
     * Created once in the constructor and never replaced, so every call on this wrapper goes to
     * the same delegate.
     */
    private final ProxyMessageProducerEx localMessageSender;
    
    /**
     * False until startup succeeds and false again after shutdown; it guards both calls against
     * repeats.
     */
    private boolean started;

    /**
     * Throws IllegalStateException when the mapping has no entry for the strategy, e.g. strategy
     * "X" gives the message "mq.strategy[X] unsupported".
     */
    ProxyMessageSenderWrapper(String strategy, ProxyMessageConfig messageConfig
            , Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        ExtInfo extInfo = MQUtils.getExtInfoMapping().get(strategy);
        if (extInfo == null) {
            throw new IllegalStateException("mq.strategy[" + strategy + "] unsupported");
        }
        localMessageSender = extInfo.newProducer(messageConfig, typeTagsMapping);
    }
    
    public ProxySendResult send(ProxyMessage message) {
        return localMessageSender.send(message);
    }
    
    public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        localMessageSender.send(message, sendCallback);
    }
    
    @Override
    public void sendOneway(ProxyMessage message) {
        localMessageSender.sendOneway(message);
    }

	@Override
	public ProxySendResult sendInTransaction(ProxyMessage proxyMessage,
				ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
		return localMessageSender.sendInTransaction(proxyMessage, localTransactionExecuter, arg);
	}

	@Override
    public void startup() {
	    // A second startup returns here without calling the delegate again.
	    if (started) {
	        return;
	    }
	    localMessageSender.startup();
	    // Set only after the delegate's startup returns, so if it throws, the flag stays false and
	    // a later startup retries.
	    started = true;
    }

    @Override
    public void shutdown() {
        // Shutdown before any successful startup, or a repeated shutdown, does nothing.
        if (!started) {
            return;
        }
        localMessageSender.shutdown();
        started = false;
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// A delegate that does not implement ApplicationContextAware never sees the context.
		if (localMessageSender instanceof ApplicationContextAware) {
			((ApplicationContextAware) localMessageSender).setApplicationContext(applicationContext);
		}
	}
}
