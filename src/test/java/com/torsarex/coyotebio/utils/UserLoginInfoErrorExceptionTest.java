/*
 * Checks what the app does when its stored login token stops being accepted. The test resets the
 * user's password through the backend's code flow and then has AddFriendActivity search with the
 * old session. Expected: the stored user info is cleared, a toast says the login expired, both
 * open activities finish, and LoginActivity is started.
 */
package com.torsarex.coyotebio.utils;

import android.widget.EditText;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.AddFriendActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLoginInfoErrorExceptionTest extends AppTest {

	@Test
	public void expiredLoginClearsUserClosesAllAndOpensLogin() throws Exception {
		signIn("13612345678", "abc123");
		// the password is reset on another phone: the stored token stops working
		call("/user!request.action", "{\"method\":\"getCode\",\"params\":{\"phone\":\"13612345678\",\"type\":\"1\"}}");
		// findpassword needs the code the backend last issued for the phone, which the test reads
		// from the backend directly.
		call("/user!request.action", "{\"method\":\"findpassword\",\"params\":{\"phone\":\"13612345678\",\"code\":\""
				+ backend.lastCode("13612345678") + "\"}}");
		call("/user!request.action", "{\"method\":\"resetpassword\",\"params\":{\"phone\":\"13612345678\",\"password\":\"new456\"}}");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With two activities open, the test can check that the expiry finishes every one, not
		// only the one whose request failed.
		final AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.et_friendphone)).setText("13812345678");
		add.findViewById(R.id.btn_search).performClick();
		// The search reply arrives asynchronously. The stored user info turning null marks the
		// expiry handling as done.
		waitFor(() -> SettingsHelper.getUserInfo(context) == null);
		assertEquals("账号登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}
}
