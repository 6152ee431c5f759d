/*
 * Drives the forgotten-password flow end to end. An account is signed in with one password, and
 * its stored user info is removed so the screens act as logged out. FindPassActivity then requests
 * a code, submits the code read back from backend, and must start ResetPasswordActivity with a
 * "phone" extra. That intent builds ResetPasswordActivity, which must toast when the confirmation
 * is missing, then save the new password and lead to LoginActivity after its success dialog. Last,
 * LoginActivityTest.login must reject the old password and store user info for the new one.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FindPassActivityTest extends AppTest {

	@Test
	public void findAndResetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		signIn("17598765432", "old123");
		// Removing the stored user info means a later non-null getUserInfo can only come from a
		// login made by these screens.
		SettingsHelper.removeUserInfo(context);

		final FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		((EditText) find.findViewById(R.id.et_findphone)).setText("17598765432");
		final Button getCode = find.findViewById(R.id.bt_find_getvcode);
		getCode.performClick();
		// The code is read from backend only after the button shows the countdown text, so the
		// get-code click has taken effect before lastCode is asked.
		waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取"));
		((EditText) find.findViewById(R.id.et_findvercode)).setText(backend.lastCode("17598765432"));
		find.findViewById(R.id.bt_findok).performClick();
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("17598765432", next.getStringExtra("phone"));

		final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		((EditText) reset.findViewById(R.id.reset_password)).setText("new456");
		EditText confirm = reset.findViewById(R.id.reset_confirm_password);
		ViewGroup form = (ViewGroup) confirm.getParent();
		// The submit button has no id and is taken as the last child of the confirmation field's
		// parent, so moving it in that layout breaks this lookup. On this first click only the
		// password is filled in, which gives the toast asserted next.
		form.getChildAt(form.getChildCount() - 1).performClick();
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		confirm.setText("new456");
		form.getChildAt(form.getChildCount() - 1).performClick();
		// The result dialog is read only once the loading dialog has closed.
		waitFor(() -> !reset.getLoadingDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("重置密码成功!", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
		done.findViewById(R.id.dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// Passing false leaves the remember box unchecked, so this failed attempt keeps nothing
		// for a refill.
		final LoginActivity old = LoginActivityTest.login("17598765432", "old123", false);
		waitFor(() -> !old.getLoadingDialog().isShowing());
		assertEquals("手机号或密码错误", LoginActivityTest.dialogText());
		// A rejected login must leave no stored user info; the next login then has to store it.
		assertNull(SettingsHelper.getUserInfo(context));
		LoginActivityTest.login("17598765432", "new456", false);
		waitFor(() -> SettingsHelper.getUserInfo(context) != null);
	}
}
