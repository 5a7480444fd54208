/*
 * Listener for asynchronous send: one method receives the result, the other the wrapped failure.
 */
package com.quanovio.plugin.mq.proxy.callback;

import com.quanovio.plugin.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.mq.proxy.ProxySendResult;

public interface ProxySendCallback {

	public void onSuccess(final ProxySendResult sendResult);

	public void onException(final ProxyExceptionContext context);
}
