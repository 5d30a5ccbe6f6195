package com.norterix.net.microsearchclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * F14: a different version on the server offers the update. (Robolectric's DownloadManager refuses the
	 * app's own download folder, which Android allows an app of targetSdkVersion 19, so the download is not run here.)
	 */
	@Test
	public void offersAndDownloadsNewVersion() {
		// A plain activity is enough to host the update dialog.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new UpdateManager(host).checkUpdateInfo();
		// The version check answers asynchronously; the offer dialog appears only once the
		// server's version has arrived.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,如升级失败请先卸载再重新安装！", ((TextView) offer.findViewById(R.id.update_tv)).getText().toString());
		// Declining closes the offer without starting any download.
		offer.findViewById(R.id.update_btn_no).performClick();
		assertFalse(offer.isShowing());
	}
}
