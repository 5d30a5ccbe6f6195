/*
 * Callback reporting a connection status change as an int code with a reason.
 */
package com.norterix.net.microsearchclient.push.service;

public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedOrDisconnected, String reason);
}
