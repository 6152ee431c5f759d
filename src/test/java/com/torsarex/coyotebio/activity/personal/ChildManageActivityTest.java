/*
 * Tests ChildManageActivity for two scenarios. The first adds a sub-account through
 * AddchildActivity with an album photo, a name, a sign and a gender. The second, with two existing
 * children, has a tap open ProfileActivity for editing and a horizontal slide expose a delete
 * action. Touches are sent as raw MotionEvents to the list at coordinates worked out from the row
 * views, and the class runs in native graphics mode. family lists sub-users from the server
 * through getsubuserlist, and row reads the adapter's ChildAccount items.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.loginRegist.AddchildActivity;
import com.torsarex.coyotebio.bean.ChildAccount;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.view.ListViewCompat;
import com.torsarex.coyotebio.view.SlideView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.torsarex.coyotebio.activity.personal.ProfileActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildManageActivityTest extends AppTest {

	private JSONArray family(UserInfo user) throws Exception {
		return call("/user!request.action", "{\"method\":\"getsubuserlist\",\"token\":\"" + user.getToken() + "\"}")
				.getJSONObject("result").getJSONArray("list");
	}

	/**
	 * Down and event time are the same moment and metaState is 0. A DOWN then UP at one point
	 * forms a tap.
	 */
	private void touch(View list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private ChildAccount row(ListViewCompat list, int i) {
		return (ChildAccount) list.getAdapter().getItem(i);
	}

	@Test
	public void addChildWithAlbumPhoto() throws Exception {
		signIn("13800000011", "abc123");
		ChildManageActivity manage = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		waitFor(() -> !manage.getLoadingDialog().isShowing());
		// With no children, the empty view is shown.
		assertTrue(manage.findViewById(R.id.emptyView).isShown());
		manage.findViewById(R.id.btn_addchild).performClick();
		IntentForResult asked = shadowOf(manage).getNextStartedActivityForResult();
		AddchildActivity add = Robolectric.buildActivity(AddchildActivity.class, asked.intent).setup().get();
		// pickPhoto and pickGender come from ProfileActivityTest. The header's tag is awaited
		// until it holds a path containing "/files/upload", and the child's stored photopath must
		// later equal that tag.
		pickPhoto(add, R.id.fl_addchild_header, 2);
		View header = add.findViewById(R.id.imageview_header);
		waitFor(() -> String.valueOf(header.getTag()).contains("/files/upload"));
		type(add, R.id.et_childname, "小宝");
		type(add, R.id.et_sign, "爱画画");
		pickGender(add, R.id.fl_addchild_gender, 1);
		add.findViewById(R.id.title_right).performClick();
		waitFor(add::isFinishing);
		// Only the result code is passed back; the data intent is null.
		shadowOf(manage).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
		ListViewCompat list = manage.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("小宝", ((TextView) list.getChildAt(0).findViewById(R.id.care_name)).getText().toString());
		// Gender choice 1 is stored as 女.
		assertEquals("女", row(list, 0).getSex());
		assertEquals(header.getTag(), row(list, 0).getPhotopath());
	}

	@Test
	public void tapToEditSlideToDelete() throws Exception {
		UserInfo user = signIn("13800000012", "abc123");
		for (String name : new String[] {"大宝", "二宝"})
			addChild(user, name, "0");
		ChildManageActivity manage = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		ListViewCompat list = manage.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		// With two children the add button is hidden; after one is deleted it must be visible
		// again.
		assertEquals(View.GONE, manage.findViewById(R.id.btn_addchild).getVisibility());

		// x 50 and half the first row's height put the tap inside row 0.
		float y = list.getChildAt(0).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 50, y);
		touch(list, MotionEvent.ACTION_UP, 50, y);
		// Advancing the looper one second lets the tap's posted handling run before the started
		// activity is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals("大宝", open.intent.getStringExtra("name"));
		assertEquals("男", open.intent.getStringExtra("sex"));
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open.intent).setup().get();
		type(profile, R.id.et_username, "大宝贝");
		profile.findViewById(R.id.title_right).performClick();
		waitFor(profile::isFinishing);
		shadowOf(manage).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("大宝贝", ((TextView) list.getChildAt(0).findViewById(R.id.care_name)).getText().toString());
		assertEquals("男", row(list, 0).getSex());
		// Index 1 of the server's list must carry the new name.
		assertEquals("大宝贝", family(user).getJSONObject(1).getString("name"));

		SlideView second = (SlideView) list.getChildAt(1);
		// The slide starts 10 pixels from the right edge of the second row and moves 250 pixels
		// left. It must leave the SlideView with status 2 and start no activity, so a slide is not
		// taken as a tap.
		float x = list.getWidth() - 10;
		y = second.getTop() + second.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 250, y);
		touch(list, MotionEvent.ACTION_UP, x - 250, y);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, second.getStatus());
		assertNull(shadowOf(manage).getNextStartedActivityForResult());
		// The uid is read before the delete, since the row is gone afterwards. It must equal the
		// "del_uid" extra of the last broadcast sent.
		String uid = row(list, 1).getUid();
		second.findViewById(R.id.holder).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation quotes the child's name.
		assertEquals("确定删除子账户\"二宝\"吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		List<Intent> sent = shadowOf(manage.getApplication()).getBroadcastIntents();
		assertEquals(uid, sent.get(sent.size() - 1).getStringExtra("del_uid"));
		assertEquals(View.VISIBLE, manage.findViewById(R.id.btn_addchild).getVisibility());
		// After the delete, the server list still has two entries while the screen shows one
		// child.
		assertEquals(2, family(user).length());
	}
}
