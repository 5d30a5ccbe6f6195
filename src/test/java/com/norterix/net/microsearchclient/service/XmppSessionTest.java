/*
 * Drives the chat service's XMPP session under the StandIn.withXmpp rule. The test logs in and
 * checks the bare user id. It then drops the connection, feeds the intent the app starts back to
 * the service to log in again, and logs out through SmackImpl. The After method resets the static
 * login flag and the shared static connection between tests.
 */
package com.norterix.net.microsearchclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	@After
	public void disconnect() {
		// LoginSign is static, so without this a signed-in state would carry into the next test.
		BaseApplication.LoginSign = false;
		XmppConnection.getConnection().disconnect();
		XmppConnection.connection = null; // the next test's SmackImpl gets a connection without this one's listeners
	}

	/** F5: the session logs in, logs in again when the app asks after a drop, and ends on logout. */
	@Test
	public void keepsTheXmppSession() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<XXService> service = Robolectric.buildService(XXService.class, new Intent(app, XXService.class)).create();
		service.get().Login("u_" + StandIn.PHONE, Constant.password);
		StandIn.waitFor(() -> service.get().isAuthenticated());
		// The connection's user includes a resource after "/", and the part before it must be "u_"
		// + phone + "@vsun".
		assertEquals("u_" + StandIn.PHONE + "@vsun", XmppConnection.getConnection().getUser().split("/")[0]);

		// Dropping the connection makes the app start the chat service with the
		// connectionChatService action. Passing that intent back to the service below is what
		// triggers the second login.
		XmppConnection.getConnection().disconnect();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals("connectionChatService", again.getAction());
		service.withIntent(again).startCommand(0, 2);
		StandIn.waitFor(() -> service.get().isAuthenticated());

		new SmackImpl(service.get(), app).logoutActivity();
		assertFalse(BaseApplication.LoginSign);
		// The connection closes after logoutActivity returns, so the test polls rather than
		// asserting at once.
		StandIn.waitFor(() -> !SmackImpl.mXMPPConnection.isConnected());
	}
}
