package backend;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChildAccountRulesTest extends AppTest {

	private static final String CHILD = "\"name\":\"宝宝\",\"says\":\"好\",\"sex\":\"0\",\"photo\":\"\"";

	/** A user call for userid, with the token of by (none if null). */
	private JSONObject ask(String method, String userid, UserInfo by, String params) throws Exception {
		return call("/user!request.action", "{\"method\":\"" + method + "\",\"userid\":\"" + userid + "\""
				+ (by == null ? "" : ",\"token\":\"" + by.getToken() + "\"") + ",\"params\":{" + params + "}}");
	}

	private static int code(JSONObject reply) throws Exception {
		return reply.getJSONObject("status").getInt("code");
	}

	@Test
	public void aThirdChildAForeignChildAndAGenderLabelAreRefused() throws Exception {
		UserInfo mine = signIn("13800000041", "abc123"), other = signIn("13800000042", "abc123");
		ask("addSubUser", mine.getUid(), mine, CHILD);
		String myChild = ask("addSubUser", mine.getUid(), mine, CHILD).getJSONObject("result").getString("uid");
		JSONObject third = ask("addSubUser", mine.getUid(), mine, CHILD);
		assertEquals("最多只能添加两个孩子", third.getJSONObject("status").getString("msg"));

		String theirs = ask("addSubUser", other.getUid(), other, CHILD).getJSONObject("result").getString("uid");
		assertEquals(400, code(ask("deletesubuser", theirs, mine, "")));
		assertEquals(400, code(ask("deletesubuser", other.getUid(), null, "")));
		assertEquals(200, code(ask("deletesubuser", myChild, mine, "")));

		assertEquals(400, code(ask("editmyinfo", mine.getUid(), null, CHILD.replace("\"0\"", "\"男\""))));
	}
}
