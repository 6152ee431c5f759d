package com.torsarex.coyotebio;

import android.content.Context;

import com.google.gson.Gson;
import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;

/** Base of the tests that talk to the backend replacement: one fresh server per test on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer backend;
	protected Context context;

	@Before
	public void startBackend() {
		backend = BackendServer.start(0);
		System.setProperty("coyotebio.server", "http://localhost:" + backend.getPort());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until done holds: replies come back on loopj's threads. */
	protected void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) fail("timed out");
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Sends one request to the backend directly, as the app's Global.get does, and answers the reply. */
	protected JSONObject call(String action, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Global.getServer() + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	/** Registers an account through the backend and stores it as the app's logged-in user. */
	protected UserInfo signIn(String phone, String password) throws Exception {
		call("/user!request.action", "{\"method\":\"getCode\",\"params\":{\"phone\":\"" + phone + "\",\"type\":\"0\"}}");
		JSONObject reply = call("/user!request.action", "{\"method\":\"register\",\"params\":{\"phone\":\"" + phone
				+ "\",\"password\":\"" + password + "\",\"code\":\"" + backend.lastCode(phone) + "\"}}");
		UserInfo user = new Gson().fromJson(reply.getString("result"), UserInfo.class);
		user.setLogin(true);
		SettingsHelper.setUserInfo(context, user);
		return user;
	}

	/** Records a day of uid's cold through the backend, as the diary's form sends it; answers the reply. */
	protected JSONObject addRecord(String uid, int days, int penti, String ache, String tiwen) throws Exception {
		return call("/record!request.action", "{\"method\":\"addRecord\",\"userid\":\"" + uid + "\",\"params\":{\"days\":\""
				+ days + "\",\"penticount\":\"" + penti + "\",\"ache\":\"" + ache + "\",\"tiwen\":\"" + tiwen + "\"}}");
	}

	/** u adds a child account through the backend (sex "0" boy, "1" girl); answers the child's uid. */
	protected String addChild(UserInfo u, String name, String sex) throws Exception {
		return call("/user!request.action", "{\"method\":\"addSubUser\",\"userid\":\"" + u.getUid() + "\",\"token\":\""
				+ u.getToken() + "\",\"params\":{\"name\":\"" + name + "\",\"says\":\"好\",\"sex\":\"" + sex
				+ "\",\"photo\":\"\"}}").getJSONObject("result").getString("uid");
	}
}
