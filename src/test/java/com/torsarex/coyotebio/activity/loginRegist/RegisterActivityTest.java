/*
 * Tests RegisterActivity through four scenarios: a full registration with a code fetched from the
 * backend, the order of validation toasts, the agreement link to the protocol page, and the
 * no-network branch of the get-code button. The field a holds the activity under test, and type
 * and registerButton act on it, so each test must build a before calling them. register builds a
 * new activity on each call, so one test can register twice. It returns the intent the activity
 * started after its success dialog was confirmed.
 */
package com.torsarex.coyotebio.activity.loginRegist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

	/**
	 * Reassigned by each test and by each register call.
	 */
	private RegisterActivity a;

	private void type(String phone, String password, String again, String code) {
		((EditText) a.findViewById(R.id.et_regisphone)).setText(phone);
		((EditText) a.findViewById(R.id.et_regispass)).setText(password);
		((EditText) a.findViewById(R.id.et_againpass)).setText(again);
		((EditText) a.findViewById(R.id.et_vercode)).setText(code);
	}

	/** The 注册 button (no id): the row before the agreement link. */
	private View registerButton() {
		// The register button is found by position, as the child just before the agreement row in
		// that row's parent. Reordering that layout changes which view gets clicked.
		View link = a.findViewById(R.id.ll_regis_argum);
		ViewGroup form = (ViewGroup) link.getParent();
		return form.getChildAt(form.indexOfChild(link) - 1);
	}

	/** Fetches a code (the button counts down), registers, and confirms the success dialog. */
	private Intent register(String phone) {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(phone, "abc123", "abc123", "");
		final Button getCode = a.findViewById(R.id.tv_getvcode);
		getCode.performClick();
		// After the click the button shows the countdown text and is not clickable, so no second
		// code can be requested until the countdown ends.
		waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isClickable());
		((EditText) a.findViewById(R.id.et_vercode)).setText(backend.lastCode(phone));
		registerButton().performClick();
		// Registration is judged done once user info is stored; the success dialog is read after
		// that.
		waitFor(() -> SettingsHelper.getUserInfo(context) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("注册成功!", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
		done.findViewById(R.id.dialog_ok).performClick();
		assertTrue(a.isFinishing());
		// Advancing the main looper by 60 seconds runs the countdown out. The button must then
		// show its starting text and be clickable again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void registersThenAddsAChildOnFirstRunElseOpensMain() {
		// The first registration in the run must go to AddchildActivity with "regist" set to true.
		// After the stored info is removed, a second registration must open MainActivity.
		Intent next = register("17712345678");
		assertEquals("17712345678", SettingsHelper.getUserInfo(context).getPhone());
		assertTrue(SettingsHelper.getUserInfo(context).isLogin());
		assertEquals(AddchildActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("regist", false));

		SettingsHelper.removeUserInfo(context);
		assertEquals(MainActivity.class.getName(), register("13712345678").getComponent().getClassName());
	}

	@Test
	public void validationMessagesAsTheCodeGivesThem() {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds phone, password, confirmation, code and the expected toast, and each row
		// breaks one rule. For example, "1381234567" has ten digits and gets the length message.
		// "12812345678" has eleven digits but fails the number check. "123456" is all digits and
		// fails the letters-and-digits rule.
		String[][] cases = {
				{"", "abc123", "abc123", "1", "手机号不能为空"},
				{"1381234567", "abc123", "abc123", "1", "手机号须为11位"},
				{"12812345678", "abc123", "abc123", "1", "请输入正确的手机号"},
				{"13812345678", "", "abc123", "1", "密码不能为空"},
				{"13812345678", "123456", "123456", "1", "密码须为6到20位字母和数字的组合"},
				{"13812345678", "abc123", "", "1", "请再次输入密码"},
				{"13812345678", "abc123", "abc124", "1", "两次输入的密码不一致"},
				{"13812345678", "abc123", "abc123", "", "验证码不能为空"}};
		// One activity serves every row. type overwrites all four fields each time, so no row
		// keeps a value from the row before.
		for (String[] c : cases) {
			type(c[0], c[1], c[2], c[3]);
			registerButton().performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void agreementLinkOpensTheProtocolPage() {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.ll_regis_argum).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Coyotebioprotocol_activity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent, the protocol page must load the agreement file from the
		// app's assets.
		Coyotebioprotocol_activity page = Robolectric.buildActivity(Coyotebioprotocol_activity.class, next).setup().get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/yonghuxieyi.htm", shadowOf(web).getLastLoadedUrl());

		// The static ActionStart launcher must give an intent that loads the same asset page as
		// the link does.
		Coyotebioprotocol_activity.ActionStart(a);
		page = Robolectric.buildActivity(Coyotebioprotocol_activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/html/yonghuxieyi.htm", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void withoutANetworkGetCodeSaysSoAndLeavesTheFormUsable() {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With a null active network, the get-code click must only toast no_network and must leave
		// the loading dialog closed.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type("13812345678", "abc123", "abc123", "");
		a.findViewById(R.id.tv_getvcode).performClick();
		assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertFalse(a.getLoadingDialog().isShowing());
	}
}
