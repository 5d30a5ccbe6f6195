/*
 * Robolectric tests for the friend feed, each one signed in through the StandIn rule. One test
 * loads the feed, then comments on the signed-in user's own post and deletes it, checking the
 * "review" and "content" tables after each step. The other fills the publish form, supplies a
 * picked picture by answering the pick intent, and checks the stored post.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norterix.net.microsearchclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old friend feed: browse (D1), comment and delete (D2), publish with a picture (D3). */
@RunWith(RobolectricTestRunner.class)
public class FriendPostsTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	@Test
	public void feedCommentAndDelete() {
		MainFriendsActivity a = Robolectric.buildActivity(MainFriendsActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.friends_publish_lv);
		// The adapter holds 4 items, but only 3 children need to be laid out for the rows read
		// here. Row 0 is not a post that gets checked.
		StandIn.waitFor(() -> lv.getChildCount() >= 3);
		assertEquals(4, lv.getAdapter().getCount());
		// mine and my friend's, newest first; a stranger's post is not in the feed
		assertEquals("多喝水，早睡觉", text(lv.getChildAt(1), R.id.content_txt));
		View friendsPost = lv.getChildAt(2);
		assertEquals("李明", text(friendsPost, R.id.nickname_number_txt));
		// The delete button is hidden on a post by someone else.
		assertEquals(View.GONE, friendsPost.findViewById(R.id.item_delete_publish_btn).getVisibility());
		ListView reviews = friendsPost.findViewById(R.id.review_list_lv);
		assertEquals(1, reviews.getAdapter().getCount());

		// a post without comments takes a comment too, on itself
		lv.getChildAt(1).findViewById(R.id.review_btn).performClick();
		View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_review_content)).setText("谢谢关心");
		popup.findViewById(R.id.btn_publish_review).performClick();
		// The "review" table goes from its one existing comment to two, and the new row's
		// content_id "2" shows that child 1 is post 2.
		StandIn.waitFor(() -> StandIn.table("review").size() == 2);
		assertEquals("谢谢关心", StandIn.table("review").get(1).get("review_content"));
		assertEquals("2", StandIn.table("review").get(1).get("content_id"));

		lv.getChildAt(1).findViewById(R.id.item_delete_publish_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting post 2 leaves two of the table's three posts, and the loop checks that the
		// removed one is post 2.
		StandIn.waitFor(() -> StandIn.table("content").size() == 2);
		for (Map<String, Object> c : StandIn.table("content")) {
			assertTrue(!"2".equals(c.get("content_id")));
		}
	}

	@Test
	public void publishWithPicture() throws Exception {
		SendPublishActivity a = Robolectric.buildActivity(SendPublishActivity.class).setup().get();
		((EditText) a.findViewById(R.id.validate_content_et1)).setText("晨跑五公里");
		LinearLayout pics = a.findViewById(R.id.publish_images_gv);
		// Tapping the first picture slot opens a dialog, and its photo option starts a pick for a
		// result.
		pics.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The pick intent names an output file in EXTRA_OUTPUT, and the test writes a few bytes
		// there so that a file exists when the result comes back.
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			f.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		// The picked picture adds a second child to the picture row.
		assertEquals(2, pics.getChildCount());

		a.findViewById(R.id.validate_btn).performClick();
		// Publishing ends the screen with result code 1, and the new post is stored at index 3
		// after the three existing ones, with one picture.
		StandIn.waitFor(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		Map<String, Object> post = StandIn.table("content").get(3);
		assertEquals("晨跑五公里", post.get("content"));
		assertEquals(1, ((List<?>) post.get("pics")).size());
	}
}
