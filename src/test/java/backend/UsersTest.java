package backend;

import com.torsarex.coyotebio.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The account rules the screens rest on, straight against the backend replacement. */
public class UsersTest extends AppTest {

	/** Sends method with params (a JSON object's inside) and answers "code msg". */
	private String user(String top, String method, String params) throws Exception {
		JSONObject s = call("/user!request.action", "{" + top + "\"method\":\"" + method + "\",\"params\":{" + params + "}}")
				.getJSONObject("status");
		return s.getInt("code") + " " + s.getString("msg");
	}

	@Test
	public void codesMustMatchTheirPurposeAndWorkOnce() throws Exception {
		String phone = "\"phone\":\"13512345678\"";
		user("", "getCode", phone + ",\"type\":\"0\"");
		String code = backend.lastCode("13512345678");
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
		assertEquals("400 验证码错误或已失效", user("", "register", phone + ",\"password\":\"abc123\",\"code\":\"" + wrong + "\""));
		assertEquals("200 成功", user("", "register", phone + ",\"password\":\"abc123\",\"code\":\"" + code + "\""));

		// a used sign-up code is no find-password code
		assertEquals("400 验证码错误或已失效", user("", "findpassword", phone + ",\"code\":\"" + code + "\""));
		user("", "getCode", phone + ",\"type\":\"1\"");
		String find = "\"code\":\"" + backend.lastCode("13512345678") + "\"";
		assertEquals("400 请先验证手机号", user("", "resetpassword", phone + ",\"password\":\"new456\""));
		assertEquals("200 成功", user("", "findpassword", phone + "," + find));
		assertEquals("400 验证码错误或已失效", user("", "findpassword", phone + "," + find));
		assertEquals("200 成功", user("", "resetpassword", phone + ",\"password\":\"new456\""));
		assertEquals("400 请先验证手机号", user("", "resetpassword", phone + ",\"password\":\"again789\""));
	}

	@Test
	public void wrongPasswordAndWrongTokenAreRefused() throws Exception {
		String token = signIn("15012345678", "abc123").getToken();
		String login = "\"phone\":\"15012345678\",\"logintype\":\"0\",\"password\":";
		assertEquals("400 手机号或密码错误", user("", "login", login + "\"abc124\""));
		assertEquals("400 手机号或密码错误", user("", "login", "\"phone\":\"15099999999\",\"logintype\":\"0\",\"password\":\"abc123\""));
		assertEquals("200 成功", user("", "login", login + "\"abc123\""));

		assertEquals("200 成功", user("\"token\":\"" + token + "\",", "getsubuserlist", ""));
		assertEquals("1022 登录信息已失效，请重新登录", user("\"token\":\"" + token + "x\",", "getsubuserlist", ""));
		assertEquals("1022 登录信息已失效，请重新登录", user("", "getsubuserlist", ""));
	}
}
