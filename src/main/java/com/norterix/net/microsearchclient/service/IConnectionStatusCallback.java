/*
 * Callback reporting a connection status code together with a reason string.
 */
package com.norterix.net.microsearchclient.service;

public interface IConnectionStatusCallback {
	public abstract void connectionStatusChanged(int connected, String reason);
}
