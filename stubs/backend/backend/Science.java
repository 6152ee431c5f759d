// Part of the backend replacement: science articles (paged list with banner) and each city's infection figures.
package backend;

import static backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Fail;

class Science {

	final JsonArray articles = BackendServer.data("articles.json"), cities = BackendServer.data("cities.json");

	Science(BackendServer s) {
		s.calls.put("getinfectionlist", this::getinfectionlist);
		s.calls.put("getInfection", this::getInfection);
	}

	/** Newest first, paged until an empty list; every page carries the same banner (majorlist). */
	JsonElement getinfectionlist(Req r) {
		List<JsonObject> items = new ArrayList<>();
		JsonArray major = new JsonArray();
		for (JsonElement e : articles) {
			JsonObject a = e.getAsJsonObject();
			String image = r.url(a.get("image").getAsString()), url = r.url(a.get("page").getAsString());
			items.add(obj("title", a.get("title").getAsString(), "description", a.get("description").getAsString(), "image",
					image, "url", url, "time", a.get("time").getAsString()));
			if (a.get("major").getAsBoolean())
				major.add(obj("title", a.get("title").getAsString(), "image", image, "url", url));
		}
		items.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		JsonObject page = BackendServer.page(r, items);
		page.add("majorlist", major);
		return page;
	}

	/** This week's positive share of the city's samples, with a note from its level and the change since last week. */
	JsonElement getInfection(Req r) {
		String city = r.str("city").replaceAll("市$", "");
		for (JsonElement e : cities) {
			JsonObject c = e.getAsJsonObject();
			if (!c.get("city").getAsString().equals(city))
				continue;
			int tested = c.get("tested").getAsInt(), positive = c.get("positive").getAsInt();
			double p = 100.0 * positive / tested;
			double last = 100.0 * c.get("lastPositive").getAsInt() / c.get("lastTested").getAsInt();
			String level = p < 5 ? "较低，注意日常防护即可" : p < 10 ? "中等，外出注意勤洗手、少聚集"
					: "较高，建议少去人多的场所，出现症状及时检测";
			String trend = p - last > 0.5 ? "上升" : last - p > 0.5 ? "下降" : "持平";
			return obj("city", city, "percent", String.format("%.1f%%", p), "note", "本周检测" + tested + "份样本，阳性"
					+ positive + "份，较上周" + trend + "。感染率" + level);
		}
		throw new Fail(400, "暂无" + city + "的感染数据");
	}
}
