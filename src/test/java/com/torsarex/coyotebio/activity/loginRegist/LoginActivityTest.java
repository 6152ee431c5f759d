/*
 * Tests LoginActivity for phone login, a failed login with remember checked, and QQ and Wechat
 * sign-in. The static login and dialogText helpers are also used by FindPassActivityTest. login
 * builds a fresh activity, fills both fields, brings the checkbox to the wanted state and taps
 * login. dialogText reads the message of the latest dialog. Third-party accounts are chosen
 * through system properties, and noAccounts clears them after each test so one test's account
 * cannot carry into the next.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.bean.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

	/** Opens the login screen, types phone and password and taps 登录. */
	static LoginActivity login(String phone, String password, boolean remember) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_loginphone)).setText(phone);
		((EditText) a.findViewById(R.id.et_loginpassword)).setText(password);
		// A click toggles the box, so it is clicked only when its state differs from remember. A
		// box already checked by a remembered earlier login would otherwise be turned off.
		if (remember != ((CheckBox) a.findViewById(R.id.checkBox1)).isChecked())
			a.findViewById(R.id.checkBox1).performClick();
		a.findViewById(R.id.bt_login).performClick();
		return a;
	}

	static String dialogText() {
		// Reads android.R.id.message, where a platform AlertDialog shows its text, not the app's
		// own dialog_message used by the other tests.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@After
	public void noAccounts() {
		System.clearProperty("sharesdk.account.QQ");
		System.clearProperty("sharesdk.account.Wechat");
	}

	@Test
	public void phoneLoginStoresUserSetsAliasAndOpensMain() throws Exception {
		String uid = signIn("17012345678", "abc123").getUid();
		// The helper sign-in supplies the expected uid. Removing the stored info then forces the
		// login screen to store it again.
		SettingsHelper.removeUserInfo(context);

		final LoginActivity a = login("17012345678", "abc123", false);
		waitFor(() -> SettingsHelper.getUserInfo(context) != null);
		UserInfo user = SettingsHelper.getUserInfo(context);
		assertEquals(uid, user.getUid());
		assertTrue(user.isLogin());
		// With remember false, the "oa_pass" key in the "users" preferences must stay null.
		assertNull("no password kept unless remembered", context.getSharedPreferences("users", 0).getString("oa_pass", null));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The push alias is awaited on its own, then also checked in the "jpush" preferences, and
		// must equal the uid.
		waitFor(() -> uid.equals(SettingsHelper.getAlias(context)));
		assertEquals(uid, context.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndRememberRefills() throws Exception {
		signIn("13812345678", "abc123");
		SettingsHelper.removeUserInfo(context);

		final LoginActivity a = login("13812345678", "wrong1", true);
		waitFor(() -> !a.getLoadingDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("手机号或密码错误", dialogText());
		assertNull(SettingsHelper.getUserInfo(context));
		// A failed login must start no activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// A second fresh LoginActivity shows what remember kept: the box stays checked and both
		// phone and password are refilled, even though that password was wrong.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("13812345678", ((EditText) again.findViewById(R.id.et_loginphone)).getText().toString());
		assertEquals("wrong1", ((EditText) again.findViewById(R.id.et_loginpassword)).getText().toString());
	}

	@Test
	public void qqAndWechatSignInTheNamedAccountCreatedOnFirstUse() {
		// With "openid-1|小明" the stored name is 小明. With only "openid-1" for Wechat, the stored
		// name is 微信用户.
		System.setProperty("sharesdk.account.QQ", "openid-1|小明");
		String qq = thirdParty(R.id.iv_qq);
		assertEquals("小明", SettingsHelper.getUserInfo(context).getName());
		// The same QQ property twice must give the same uid. The same openid under Wechat must
		// give a different uid, so accounts are told apart by platform as well as openid.
		assertEquals("same account, same user", qq, thirdParty(R.id.iv_qq));

		System.setProperty("sharesdk.account.Wechat", "openid-1");
		String wechat = thirdParty(R.id.iv_wechat);
		assertFalse(qq.equals(wechat));
		assertEquals("微信用户", SettingsHelper.getUserInfo(context).getName());
	}

	private String thirdParty(int button) {
		// The stored info is cleared first, so the wait below only passes once this sign-in has
		// stored new info.
		SettingsHelper.removeUserInfo(context);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(button).performClick();
		waitFor(() -> SettingsHelper.getUserInfo(context) != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SettingsHelper.getUserInfo(context).isLogin());
		return SettingsHelper.getUserInfo(context).getUid();
	}
}
