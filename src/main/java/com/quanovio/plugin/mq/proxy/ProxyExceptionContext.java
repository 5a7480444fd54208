/*
 * Serializable holder for the failure passed to ProxySendCallback.onException.
 */
package com.quanovio.plugin.mq.proxy;

import java.io.Serializable;

public class ProxyExceptionContext implements Serializable {

	private static final long serialVersionUID = -4727959179678523730L;
	/**
	 * Set once in the constructor; nothing stops it from being null.
	 */
	private final Throwable error;

	public ProxyExceptionContext(final Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
