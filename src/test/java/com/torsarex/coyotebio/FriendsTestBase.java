package com.torsarex.coyotebio;

import com.torsarex.coyotebio.bean.UserInfo;

import org.json.JSONObject;

/** Helpers for the friends tests: requests as a given user, and two users made friends. */
public abstract class FriendsTestBase extends AppTest {

	/** Sends method with params (a JSON object's inside) as u, with u's userid and token. */
	protected JSONObject as(UserInfo u, String method, String params) throws Exception {
		return call("/user!request.action", "{\"method\":\"" + method + "\",\"userid\":\"" + u.getUid() + "\",\"token\":\""
				+ u.getToken() + "\",\"params\":{" + params + "}}");
	}

	/** a asks, b agrees. */
	protected void befriend(UserInfo a, UserInfo b) throws Exception {
		String id = as(a, "addfriend", "\"friendid\":\"" + b.getUid() + "\"").getJSONObject("result").getString("requestid");
		as(b, "czrequest", "\"friendid\":\"" + a.getUid() + "\",\"requestid\":\"" + id + "\",\"type\":\"0\"");
	}

	/** u records a cold today, so u is sick. */
	protected void fallSick(UserInfo u) throws Exception {
		addRecord(u.getUid(), 1, 3, "0", "37.5");
	}

	/** The view is there and on screen (a tab's fragment is added on the next loop). */
	protected static boolean shown(android.app.Activity activity, int id) {
		android.view.View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/** The rows' texts of that view, each followed by ";". */
	protected static String names(android.widget.ListView list, int textId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			s.append(((android.widget.TextView) row.findViewById(textId)).getText()).append(';');
		}
		return s.toString();
	}
}
