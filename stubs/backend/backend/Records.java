// Part of the backend replacement: the cold diary (sick info, daily records with a computed suggestion, recovery, history) and the medicine ranking.
package backend;

import static backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Fail;

class Records {

	/** One day of a cold: date yyyy-MM-dd, cold day number, sneezes, pains ("0|1"), temperature. */
	static class Rec {
		String date, days, penti, ache, tiwen;
	}

	final BackendServer s;
	final Map<String, List<Rec>> recs = new HashMap<>();
	final Set<String> sick = new HashSet<>();
	final JsonArray medicines = BackendServer.data("medicines.json");

	Records(BackendServer s) {
		this.s = s;
		s.calls.put("getsickinfo", this::getsickinfo);
		s.calls.put("addRecord", this::addRecord);
		s.calls.put("beright", this::beright);
		s.calls.put("illrecords", this::illrecords);
		s.calls.put("coldrexlist", this::coldrexlist);
	}

	/** Sick: the day count of the last record plus the days since it. */
	JsonElement getsickinfo(Req r) {
		String uid = r.user().uid;
		if (!sick.contains(uid))
			return obj("issick", "0", "days", "0");
		List<Rec> list = recs.get(uid);
		Rec last = list.get(list.size() - 1);
		long days = Integer.parseInt(last.days) + ChronoUnit.DAYS.between(LocalDate.parse(last.date), BackendServer.today());
		return obj("issick", "1", "days", String.valueOf(days));
	}

	/** Stores today's record (replacing an earlier one of today of the open cold) and answers a suggestion worked out from it. */
	JsonElement addRecord(Req r) {
		String uid = r.user().uid, ache = r.str("ache");
		int days = r.num("days"), penti = r.num("penticount");
		double tiwen;
		try {
			tiwen = Double.parseDouble(r.str("tiwen"));
		} catch (NumberFormatException e) {
			tiwen = 0;
		}
		if (days < 1 || penti < 0 || !ache.matches("[0-3](\\|[0-3])*") || tiwen < 34 || tiwen > 43)
			throw new Fail(400, "记录数据不正确");
		Rec rec = new Rec();
		rec.date = BackendServer.today().toString();
		rec.days = String.valueOf(days);
		rec.penti = String.valueOf(penti);
		rec.ache = ache;
		rec.tiwen = r.str("tiwen");
		List<Rec> list = recs.computeIfAbsent(uid, k -> new ArrayList<>());
		if (sick.contains(uid) && !list.isEmpty() && list.get(list.size() - 1).date.equals(rec.date))
			list.remove(list.size() - 1);
		list.add(rec);
		list.sort((a, b) -> a.date.compareTo(b.date));
		sick.add(uid);
		return obj("suggestion", suggestion(days, penti, ache, tiwen), "issick", "1", "days", rec.days);
	}

	static String suggestion(int days, int penti, String ache, double tiwen) {
		List<String> s = new ArrayList<>();
		if (tiwen >= 39)
			s.add("体温" + tiwen + "℃，属于高热，请尽快就医");
		else if (tiwen >= 38.1)
			s.add("体温" + tiwen + "℃，属于中度发热，可在医生指导下服用退烧药");
		else if (tiwen >= 37.3)
			s.add("体温" + tiwen + "℃，属于低热，多喝温水，可用温水擦浴物理降温");
		else
			s.add("体温正常，继续观察体温变化");
		if (tiwen >= 37.3 && days >= 3)
			s.add("感冒第" + days + "天仍在发热，建议到医院查明原因");
		if (ache.contains("0"))
			s.add("头痛时注意休息，保证睡眠");
		if (ache.contains("1"))
			s.add("喉咙痛可多喝温水，用淡盐水漱口");
		if (ache.contains("2"))
			s.add("全身酸痛多见于流感，可做病毒检测");
		if (penti >= 10)
			s.add("今天打喷嚏" + penti + "次，较频繁，注意保暖，打喷嚏时遮住口鼻");
		if (days <= 2)
			s.add("感冒初期，多休息、多喝水，清淡饮食");
		else if (days >= 7)
			s.add("感冒已持续" + days + "天，症状未缓解请及时就医");
		else
			s.add("感冒期间坚持每天记录，注意休息");
		return String.join(";", s);
	}

	/** Ends the open cold; its records stay in the history. */
	JsonElement beright(Req r) {
		if (!sick.remove(r.user().uid))
			throw new Fail(400, "当前没有进行中的感冒记录");
		return obj("issick", "0");
	}

	/** A uid's records of one month. */
	JsonElement illrecords(Req r) {
		String uid = r.me().uid, year = r.str("year");
		int month = r.num("month");
		if (!year.matches("\\d{4}") || month < 1 || month > 12)
			throw new Fail(400, "年月参数错误");
		String prefix = year + "-" + String.format("%02d", month) + "-";
		JsonArray list = new JsonArray();
		for (Rec rec : recs.getOrDefault(uid, new ArrayList<Rec>()))
			if (rec.date.startsWith(prefix))
				list.add(obj("date", rec.date, "days", rec.days, "penti", rec.penti, "ache", rec.ache, "tiwen", rec.tiwen));
		return obj("list", list);
	}

	JsonElement coldrexlist(Req r) {
		r.me();
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : medicines) {
			JsonObject m = e.getAsJsonObject();
			items.add(obj("name", m.get("name").getAsString(), "price", m.get("price").getAsString(), "image",
					r.url(m.get("image").getAsString())));
		}
		return BackendServer.page(r, items);
	}

	String sick(String uid) {
		return sick.contains(uid) ? "1" : "0";
	}

	int count(Collection<String> uids) {
		int n = 0;
		for (String uid : uids)
			n += recs.getOrDefault(uid, new ArrayList<Rec>()).size();
		return n;
	}
}
