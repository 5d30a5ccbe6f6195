/*
 * Marks the app as bound, starts the push service under Robolectric and checks that Baidu push is
 * enabled. It then destroys the service and checks that the bind flag is cleared.
 */
package com.norterix.net.microsearchclient.push.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.norterix.net.microsearchclient.util.BaiduUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VsunServiceTest {

	/** F8: the service starts Baidu push with the manifest's key and drops its binding when destroyed. */
	@Test
	public void startsBaiduPush() {
		Application app = RuntimeEnvironment.getApplication();
		// The flag is set true first, so the final assertFalse shows that destroy cleared it, not
		// that it was never set.
		BaiduUtils.setBind(app, true);
		ServiceController<VsunService> service = Robolectric.buildService(VsunService.class, new Intent(app, VsunService.class));
		service.create().startCommand(0, 1);
		assertTrue(PushManager.isPushEnabled(app));
		service.destroy();
		assertFalse(BaiduUtils.hasBind(app, null));
	}
}
