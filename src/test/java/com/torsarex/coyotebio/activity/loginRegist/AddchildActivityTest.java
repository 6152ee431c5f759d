/*
 * Tests the child-account form in sign-up mode: adding children, the reset after each save, the
 * gender check, the refusal past the limit and the skip button. The add helper fills name,
 * signature and gender through ProfileActivityTest's static helpers and saves. It then waits for a
 * new AlertDialog, presses the given button and answers the dialog's message.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.torsarex.coyotebio.activity.personal.ProfileActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddchildActivityTest extends AppTest {

	/** Fills the form, saves and answers the dialog that follows with button. */
	private String add(AddchildActivity add, String name, int gender, int button) {
		type(add, R.id.et_childname, name);
		type(add, R.id.et_sign, "好好学习");
		pickGender(add, R.id.fl_addchild_gender, gender);
		// The dialog showing before the save is remembered, so the wait needs a newly shown
		// AlertDialog.
		Dialog before = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.title_right).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling lets the button's handler finish its work before the test checks the form.
		ShadowLooper.idleMainLooper();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void signUpAddsUpToTwoChildrenOrSkips() throws Exception {
		UserInfo user = signIn("13800000021", "abc123");
		// Extra regist true puts the form in sign-up mode; its title button must read 保存.
		Intent signUp = new Intent(context, AddchildActivity.class).putExtra("regist", true);
		AddchildActivity form = Robolectric.buildActivity(AddchildActivity.class, signUp).setup().get();
		assertEquals("保存", text(form, R.id.title_right));
		assertEquals(context.getString(R.string.add_success), add(form, "大宝", 0, DialogInterface.BUTTON_POSITIVE));
		// A successful add empties the form; the gender is cleared too, as the next bare save
		// shows.
		assertEquals("", text(form, R.id.et_childname));
		type(form, R.id.et_childname, "二宝");
		type(form, R.id.et_sign, "好好学习");
		form.findViewById(R.id.title_right).performClick();
		// The missing gender is reported as a toast, with no dialog.
		assertEquals("the reset form has no gender", context.getString(R.string.qingxuanzexingbie), ShadowToast.getTextOfLatestToast());
		add(form, "二宝", 1, DialogInterface.BUTTON_POSITIVE);
		// The third add is refused, and pressing the negative button then finishes the form and
		// opens the main screen.
		assertTrue(add(form, "三宝", 1, DialogInterface.BUTTON_NEGATIVE).startsWith("您已经拥有两个子账户"));
		assertTrue(form.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		JSONArray list = call("/user!request.action", "{\"method\":\"getsubuserlist\",\"token\":\"" + user.getToken() + "\"}")
				.getJSONObject("result").getJSONArray("list");
		// The backend lists three entries after two children were added, and the last has sex "1",
		// as picked for the second child.
		assertEquals(3, list.length());
		assertEquals("1", list.getJSONObject(2).getString("sex"));

		AddchildActivity skip = Robolectric.buildActivity(AddchildActivity.class, signUp).setup().get();
		// The skip button leaves without adding a child and goes to the main screen.
		skip.findViewById(R.id.btn_jump).performClick();
		assertTrue(skip.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
	}
}
