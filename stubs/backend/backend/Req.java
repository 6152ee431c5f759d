// Part of the backend replacement: one parsed request (method, top-level userid/token, params) and its checks.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Fail;

class Req {
	final BackendServer s;
	final String method, host;
	final JsonObject body, params;

	Req(BackendServer s, JsonObject body, String host) {
		this.s = s;
		this.body = body;
		this.host = host;
		method = body.get("method").getAsString();
		params = body.has("params") && body.get("params").isJsonObject() ? body.getAsJsonObject("params") : new JsonObject();
	}

	/** A param as text ("" if absent); numbers come as their text. */
	String opt(String key) {
		JsonElement e = params.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	/** A param that must be present and not empty. */
	String str(String key) {
		String v = opt(key);
		if (v.isEmpty())
			throw new Fail(400, "参数错误：缺少" + key);
		return v;
	}

	int num(String key) {
		try {
			return Integer.parseInt(str(key));
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误：" + key + "应为整数");
		}
	}

	/** The user named by the top-level userid (no token needed). */
	Users.User user() {
		JsonElement id = body.get("userid");
		Users.User u = id == null || !id.isJsonPrimitive() ? null : s.users.byUid.get(id.getAsString());
		if (u == null)
			throw new Fail(2303, "该用户不存在");
		return u;
	}

	/** For calls that send a token: it must be a user's (1022 otherwise); answers userid's user, else the token's. */
	Users.User me() {
		JsonElement t = body.get("token");
		Users.User u = t == null || !t.isJsonPrimitive() ? null : s.users.byToken.get(t.getAsString());
		if (u == null)
			throw new Fail(1022, "登录信息已失效，请重新登录");
		return body.has("userid") ? user() : u;
	}

	/** Absolute URL of a served file, built from the request's Host header. */
	String url(String name) {
		return "http://" + host + "/files/" + name;
	}
}
