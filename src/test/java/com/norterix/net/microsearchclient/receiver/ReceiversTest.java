/*
 * Checks the serial polling for electronic reports and records. After sign-in, a connectivity
 * broadcast and a poll request make the app send red_message broadcasts, and redTypes collects
 * their red_type extras in the order sent. Raising the stored report serial and polling again must
 * add exactly one more dot.
 */
package com.norterix.net.microsearchclient.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F10: a newer electronic report or record raises its red dot; one already seen does not. */
	@Test
	public void pollsReportAndRecordSerials() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		BaseApplication.sendRequestBroastCase();
		StandIn.waitFor(() -> redTypes(app).size() == 2);
		assertEquals("[push_type_medical, push_type_medical_report]", redTypes(app).toString());
		// The seen serial is kept per member, under the prefix followed by the phone number, and
		// the first poll leaves it at 3.
		assertEquals("3", FDSharedPreferencesUtil.get(app, "CalreTo", "old_serial_dzbg" + StandIn.PHONE));

		// Raising dzbg from the stored 3 to 4 makes the next poll send one more dot, of type
		// push_type_medical. A total of three, not four, shows the unchanged record serial raised
		// nothing.
		StandIn.table("medical_serial").get(0).put("dzbg", "4");
		BaseApplication.sendRequestBroastCase();
		StandIn.waitFor(() -> redTypes(app).size() == 3);
		assertEquals("push_type_medical", redTypes(app).get(2));
	}

	/**
	 * Reads every broadcast the shadow application has recorded since the test began, so the list
	 * keeps earlier dots and grows with each poll.
	 */
	static List<String> redTypes(Application app) {
		List<String> types = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("red_message".equals(i.getAction())) {
				types.add(i.getStringExtra("red_type"));
			}
		}
		return types;
	}
}
