// Part of the backend replacement: accounts, verification codes, children, profile, friends, messages, care and myinfo counts.
package backend;

import static backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import backend.BackendServer.Fail;

class Users {

	static class User {
		String uid, token, phone = "", password = "", openid, name, photo = "", says = "", sex = "", createtime, parent;
		final List<String> children = new ArrayList<>();
		final Set<String> friends = new LinkedHashSet<>();
		int unreadCared;
	}

	/** A system message (type "0") or a friend request (type "1", state "0" pending / "1" agreed / "2" refused). */
	static class Msg {
		String id, type, to, from, content, createtime, state = "0";
		boolean read;
	}

	/** Care (type "1", for a sick friend) or praise (type "0"). */
	static class Care {
		String from, to, type, createtime;
	}

	static final String PHONE = "1\\d{10}";

	final BackendServer s;
	final Map<String, User> byUid = new HashMap<>(), byToken = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastCode = new HashMap<>();
	final Set<String> resetAllowed = new HashSet<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<Care> cares = new ArrayList<>();
	private final Random random = new Random();
	private int seq = 100000;

	Users(BackendServer s) {
		this.s = s;
		s.calls.put("getCode", this::getCode);
		s.calls.put("register", this::register);
		s.calls.put("login", this::login);
		s.calls.put("findpassword", this::findpassword);
		s.calls.put("resetpassword", this::resetpassword);
		s.calls.put("bdPhone", this::bdPhone);
		s.calls.put("myinfo", this::myinfo);
		s.calls.put("editmyinfo", this::editmyinfo);
		s.calls.put("getsubuserlist", this::getsubuserlist);
		s.calls.put("addSubUser", this::addSubUser);
		s.calls.put("deletesubuser", this::deletesubuser);
		s.calls.put("getfriendlist", this::getfriendlist);
		s.calls.put("getfriendbyphone", this::getfriendbyphone);
		s.calls.put("getUserbyid", this::getUserbyid);
		s.calls.put("addfriend", this::addfriend);
		s.calls.put("czrequest", this::czrequest);
		s.calls.put("praiseOrComfort", this::praiseOrComfort);
		s.calls.put("checkcaredlist", this::checkcaredlist);
		s.calls.put("getsysmessage", this::getsysmessage);
	}

	// ---- accounts and codes

	JsonElement getCode(Req r) {
		String phone = phone(r), type = type(r);
		if (type.equals("0") && byPhone(phone) != null)
			throw new Fail(400, "该手机号已注册");
		if (type.equals("1") && byPhone(phone) == null)
			throw new Fail(400, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + type, code);
		lastCode.put(phone, code);
		// In this stub the code is only printed to standard output and no text message goes to the
		// phone, even though the reply says it was sent.
		System.out.println("[backend] 短信验证码 " + phone + (type.equals("0") ? "（注册/绑定）：" : "（找回密码）：") + code);
		return obj("codes", "已发送");
	}

	private void useCode(String phone, String type, String code) {
		if (!code.equals(codes.get(phone + "|" + type)))
			throw new Fail(400, "验证码错误或已失效");
		codes.remove(phone + "|" + type);
	}

	JsonElement register(Req r) {
		String phone = phone(r), password = password(r, "password"), code = r.str("code");
		if (byPhone(phone) != null)
			throw new Fail(400, "该手机号已注册");
		useCode(phone, "0", code);
		User u = newUser(null);
		u.phone = phone;
		u.password = password;
		u.name = "用户" + phone.substring(7);
		return info(u, r);
	}

	JsonElement login(Req r) {
		String type = r.opt("logintype");
		User u;
		if (type.equals("0") || type.isEmpty()) {
			u = byPhone(r.str("phone"));
			if (u == null || !u.password.equals(r.str("password")))
				throw new Fail(400, "手机号或密码错误");
		} else if (type.equals("1") || type.equals("2")) {
			String openid = type + ":" + r.str("phone");
			u = null;
			for (User x : byUid.values())
				if (openid.equals(x.openid))
					u = x;
			if (u == null) {
				u = newUser(null);
				u.openid = openid;
				u.name = r.opt("userName").isEmpty() ? (type.equals("1") ? "QQ用户" : "微信用户") : r.opt("userName");
				u.photo = r.opt("imageUrl");
			}
		} else {
			throw new Fail(400, "登录类型错误");
		}
		return info(u, r);
	}

	JsonElement findpassword(Req r) {
		String phone = phone(r), code = r.str("code");
		if (byPhone(phone) == null)
			throw new Fail(400, "该手机号未注册");
		useCode(phone, "1", code);
		resetAllowed.add(phone);
		return obj("phone", phone);
	}

	/** Only after findpassword succeeded for the phone; the old token stops working. */
	JsonElement resetpassword(Req r) {
		String phone = phone(r), password = password(r, "password");
		if (!resetAllowed.remove(phone))
			throw new Fail(400, "请先验证手机号");
		User u = byPhone(phone);
		u.password = password;
		token(u);
		return obj();
	}

	JsonElement bdPhone(Req r) {
		User u = r.me();
		String phone = phone(r), password = password(r, "password"), code = r.str("code");
		User other = byPhone(phone);
		if (u.parent != null || other != null && other != u)
			throw new Fail(400, "该手机号已被其他账号绑定");
		useCode(phone, "0", code);
		u.phone = phone;
		u.password = password;
		return obj("phone", phone);
	}

	// ---- profile and children

	JsonElement myinfo(Req r) {
		User u = r.user();
		int cared = 0, sys = 0, req = 0;
		for (Care c : cares)
			if (c.to.equals(u.uid))
				cared++;
		for (Msg m : msgs)
			if (m.to.equals(u.uid) && !m.read) {
				if (m.type.equals("0"))
					sys++;
				else if (m.state.equals("0"))
					req++;
			}
		List<String> family = new ArrayList<>(u.children);
		family.add(u.uid);
		return obj("jccount", s.orders.kitCount(u.uid), "illrecordcount", s.records.count(family), "caredcount", cared,
				"unreadcaredcount", u.unreadCared, "unreadsysmessage", sys, "unreadfriendrequest", req);
	}

	/** Self or a child; photo "" keeps the photo. */
	JsonElement editmyinfo(Req r) {
		User u = r.user();
		u.name = r.str("name");
		if (!r.opt("photo").isEmpty())
			u.photo = r.opt("photo");
		u.sex = sex(r.opt("sex"));
		u.says = r.opt("says");
		return item(u, r);
	}

	/** The account (issubuser "0") and its children ("1"). */
	JsonElement getsubuserlist(Req r) {
		User u = r.me();
		User main = u.parent == null ? u : byUid.get(u.parent);
		JsonArray list = new JsonArray();
		list.add(item(main, r));
		for (String c : main.children)
			list.add(item(byUid.get(c), r));
		return obj("list", list);
	}

	JsonElement addSubUser(Req r) {
		User u = r.me();
		if (u.parent != null)
			throw new Fail(400, "孩子账号不能再添加孩子");
		if (u.children.size() >= 2)
			throw new Fail(400, "最多只能添加两个孩子");
		User c = newUser(u.uid);
		c.name = r.str("name");
		c.says = r.opt("says");
		c.sex = sex(r.opt("sex"));
		c.photo = r.opt("photo");
		u.children.add(c.uid);
		return item(c, r);
	}

	/**
	 * The app sends only the child's uid, so that is all a request without a token can be checked on: a main account is
	 * never deleted. A token, when sent, must be the child's parent's.
	 */
	JsonElement deletesubuser(Req r) {
		User c = r.user();
		if (c.parent == null)
			throw new Fail(400, "只能删除孩子账号");
		User by = r.body.has("token") ? byToken.get(r.body.get("token").getAsString()) : c;
		if (by != c && (by == null || !c.parent.equals(by.uid)))
			throw new Fail(400, "只能删除自己的孩子账号");
		byUid.get(c.parent).children.remove(c.uid);
		byUid.remove(c.uid);
		return obj();
	}

	// ---- friends, care and messages

	JsonElement getfriendlist(Req r) {
		User u = r.me();
		JsonArray list = new JsonArray();
		for (String id : u.friends) {
			User f = byUid.get(id);
			list.add(obj("uid", f.uid, "issick", s.records.sick(f.uid), "name", f.name, "says", f.says, "photopath",
					photo(f, r), "ispraise", doneToday(u, f, "0") ? "1" : "0", "iscare", doneToday(u, f, "1") ? "1" : "0"));
		}
		return obj("list", list);
	}

	JsonElement getfriendbyphone(Req r) {
		r.me();
		User f = byPhone(r.str("phone"));
		if (f == null)
			throw new Fail(2303, "该手机号未注册");
		return brief(f, r);
	}

	JsonElement getUserbyid(Req r) {
		r.me();
		User f = byUid.get(r.str("friendid"));
		if (f == null || f.parent != null)
			throw new Fail(2303, "该用户不存在");
		return brief(f, r);
	}

	JsonElement addfriend(Req r) {
		User u = r.me(), f = byUid.get(r.str("friendid"));
		if (f == null || f.parent != null)
			throw new Fail(2303, "该用户不存在");
		if (f == u)
			throw new Fail(400, "不能添加自己为好友");
		if (u.friends.contains(f.uid))
			throw new Fail(400, "你们已经是好友了");
		for (Msg m : msgs)
			if (m.type.equals("1") && m.state.equals("0") && m.from.equals(u.uid) && m.to.equals(f.uid))
				throw new Fail(400, "已发送过好友请求，请等待对方处理");
		Msg m = msg("1", f.uid, r.opt("say").isEmpty() ? "请求添加您为好友" : r.opt("say"));
		m.from = u.uid;
		return obj("requestid", m.id);
	}

	/** type "0" agree (both become friends, the requester gets a notice) / "1" refuse. */
	JsonElement czrequest(Req r) {
		User u = r.me();
		String id = r.str("requestid"), from = r.str("friendid"), type = r.str("type");
		Msg m = null;
		for (Msg x : msgs)
			if (x.id.equals(id) && x.type.equals("1") && x.to.equals(u.uid) && x.from.equals(from))
				m = x;
		if (m == null)
			throw new Fail(400, "好友请求不存在");
		if (!m.state.equals("0"))
			throw new Fail(400, "该请求已处理过");
		if (type.equals("0")) {
			m.state = "1";
			u.friends.add(from);
			byUid.get(from).friends.add(u.uid);
			notice(from, u.name + "同意了您的好友请求");
		} else if (type.equals("1")) {
			m.state = "2";
		} else {
			throw new Fail(400, "操作类型错误");
		}
		return obj();
	}

	/** type must match the friend's sick flag: "1" care for a sick friend, "0" praise; once a day each. */
	JsonElement praiseOrComfort(Req r) {
		User u = r.me(), f = byUid.get(r.str("friendid"));
		String type = r.str("type");
		if (f == null || !u.friends.contains(f.uid))
			throw new Fail(400, "对方不是您的好友");
		if (!type.equals(s.records.sick(f.uid)))
			throw new Fail(400, type.equals("1") ? "好友已经康复了，请刷新列表" : "好友正在生病，请刷新列表");
		if (doneToday(u, f, type))
			throw new Fail(400, type.equals("1") ? "今天已经关心过了" : "今天已经点过赞了");
		Care c = new Care();
		c.from = u.uid;
		c.to = f.uid;
		c.type = type;
		c.createtime = BackendServer.now();
		cares.add(c);
		f.unreadCared++;
		return obj();
	}

	/** type 1 who cared for me, 0 who praised me; newest first; page 1 clears the unread count. */
	JsonElement checkcaredlist(Req r) {
		User u = r.me();
		String type = type(r);
		List<JsonObject> items = new ArrayList<>();
		for (int i = cares.size() - 1; i >= 0; i--) {
			Care c = cares.get(i);
			User f = byUid.get(c.from);
			if (c.to.equals(u.uid) && c.type.equals(type))
				items.add(obj("issick", s.records.sick(f.uid), "name", f.name, "talk", f.says, "photopath", photo(f, r),
						"ispraise", type.equals("0") ? "1" : "0", "iscare", type.equals("1") ? "1" : "0", "createtime", c.createtime));
		}
		JsonObject page = BackendServer.page(r, items);
		if (r.num("current_page") == 1)
			u.unreadCared = 0;
		return page;
	}

	/** type 0 system messages, 1 friend requests; newest first; page 1 marks that kind read. */
	JsonElement getsysmessage(Req r) {
		User u = r.me();
		String type = type(r);
		List<JsonObject> items = new ArrayList<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (!m.to.equals(u.uid) || !m.type.equals(type))
				continue;
			User f = m.from == null ? null : byUid.get(m.from);
			items.add(obj("type", m.type, "createtime", m.createtime, "content", m.content, "userid", f == null ? "" : f.uid,
					"requestid", m.id, "name", f == null ? "系统消息" : f.name, "photo", f == null ? r.url("avatar.png") : photo(f, r),
					"state", m.state));
		}
		JsonObject page = BackendServer.page(r, items);
		if (r.num("current_page") == 1)
			for (Msg m : msgs)
				if (m.to.equals(u.uid) && m.type.equals(type))
					m.read = true;
		return page;
	}

	/** A system message to a user (e.g. a request agreed, kits bound). */
	void notice(String uid, String content) {
		msg("0", uid, content);
	}

	// ---- helpers

	private Msg msg(String type, String to, String content) {
		Msg m = new Msg();
		m.id = String.valueOf(msgs.size() + 1);
		m.type = type;
		m.to = to;
		m.content = content;
		m.createtime = BackendServer.now();
		msgs.add(m);
		return m;
	}

	private User newUser(String parent) {
		User u = new User();
		u.uid = String.valueOf(++seq);
		u.parent = parent;
		u.createtime = BackendServer.now();
		byUid.put(u.uid, u);
		if (parent == null)
			token(u);
		return u;
	}

	private void token(User u) {
		byToken.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(u.token, u);
	}

	User byPhone(String phone) {
		for (User u : byUid.values())
			if (u.parent == null && u.phone.equals(phone))
				return u;
		return null;
	}

	private boolean doneToday(User from, User to, String type) {
		String day = BackendServer.today().toString();
		for (Care c : cares)
			if (c.from.equals(from.uid) && c.to.equals(to.uid) && c.type.equals(type) && c.createtime.startsWith(day))
				return true;
		return false;
	}

	/** The login/register result (the app's UserInfo). */
	private JsonObject info(User u, Req r) {
		return obj("uid", u.uid, "token", u.token, "name", u.name, "photopath", photo(u, r), "says", u.says, "sex", u.sex,
				"phone", u.phone, "towdbarcode", r.url("qr_" + u.uid + ".png"), "createtime", u.createtime);
	}

	/** A sub-user list item. */
	private JsonObject item(User u, Req r) {
		return obj("uid", u.uid, "issick", s.records.sick(u.uid), "name", u.name, "says", u.says, "issubuser",
				u.parent == null ? "0" : "1", "photopath", photo(u, r), "sex", u.sex);
	}

	private JsonObject brief(User u, Req r) {
		return obj("uid", u.uid, "name", u.name, "photopath", photo(u, r), "says", u.says, "sex", u.sex, "issick",
				s.records.sick(u.uid));
	}

	private static String photo(User u, Req r) {
		return u.photo.isEmpty() ? r.url("avatar.png") : u.photo;
	}

	/** The sex is kept as the code "0" 男 / "1" 女. */
	private static String sex(String v) {
		if (!v.equals("0") && !v.equals("1"))
			throw new Fail(400, "参数错误：sex应为0或1");
		return v;
	}

	static String phone(Req r) {
		String phone = r.str("phone");
		if (!phone.matches(PHONE))
			throw new Fail(400, "手机号格式不正确");
		return phone;
	}

	private static String password(Req r, String key) {
		String p = r.str(key);
		if (p.length() < 6 || p.length() > 20)
			throw new Fail(400, "密码长度应为6-20位");
		return p;
	}

	private static String type(Req r) {
		String type = r.str("type");
		if (!type.equals("0") && !type.equals("1"))
			throw new Fail(400, "参数错误：type应为0或1");
		return type;
	}
}
