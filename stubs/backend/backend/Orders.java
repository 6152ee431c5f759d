// Part of the backend replacement: sample types, issued kits and their lab outcomes, orders, addresses and nearby shops.
package backend;

import static backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Fail;

class Orders {

	/** An issued kit; result/jianyi "" until the lab's outcome is known; uid/orderid once bound. */
	static class Kit {
		String hcid, type, result, jianyi, uid, orderid, bindtime;
	}

	/** Kits bound by bangdinghc, or a request for kits to an address (submitaddress, no kits). */
	static class Order {
		String orderid, number, uid, createtime, address = "", fjyq = "";
		final List<Kit> kits = new ArrayList<>();
	}

	static class Address {
		String id, uid, name, phone, address;
	}

	final BackendServer s;
	final JsonArray types = BackendServer.data("hctypes.json"), shops = BackendServer.data("shops.json");
	final Map<String, Kit> kits = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Address> addresses = new ArrayList<>();
	private int seq;

	Orders(BackendServer s) {
		this.s = s;
		for (JsonElement e : BackendServer.data("kits.json")) {
			JsonObject o = e.getAsJsonObject();
			Kit k = new Kit();
			k.hcid = o.get("hcid").getAsString();
			k.type = o.get("type").getAsString();
			k.result = o.get("result").getAsString();
			k.jianyi = o.get("jianyi").getAsString();
			kits.put(k.hcid, k);
		}
		s.calls.put("appHcTypeList", r -> types);
		s.calls.put("checkHc", this::checkHc);
		s.calls.put("bangdinghc", this::bangdinghc);
		s.calls.put("submitaddress", this::submitaddress);
		s.calls.put("mywcorder", this::mywcorder);
		s.calls.put("getchecklist", this::getchecklist);
		s.calls.put("getJcjg", this::getJcjg);
		s.calls.put("getJcjgByOrderid", this::getJcjgByOrderid);
		s.calls.put("getJcjgByHcid", this::getJcjgByHcid);
		s.calls.put("getaddresslist", this::getaddresslist);
		s.calls.put("addAddress", this::addAddress);
		s.calls.put("editAddress", this::editAddress);
		s.calls.put("deleteAddress", this::deleteAddress);
		s.calls.put("nearhc", this::nearhc);
	}

	// ---- kits and orders

	/** A kit code that exists, is unbound and has the given type. */
	JsonElement checkHc(Req r) {
		r.me();
		Kit k = free(r.str("hcid"), r.str("type"));
		return obj("hcid", k.hcid, "type", k.type, "typeName", type(k.type, "typeName"));
	}

	/** Binds the listed kits to the user as one order. */
	JsonElement bangdinghc(Req r) {
		String uid = r.user().uid;
		JsonElement list = r.params.get("list");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0)
			throw new Fail(400, "请先添加耗材");
		List<Kit> bind = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JsonElement e : list.getAsJsonArray()) {
			JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String hcid = o.has("hcid") ? o.get("hcid").getAsString() : "", type = o.has("type") ? o.get("type").getAsString() : "";
			if (!seen.add(hcid))
				throw new Fail(400, "耗材" + hcid + "重复");
			bind.add(free(hcid, type));
		}
		Order o = order(uid);
		for (Kit k : bind) {
			k.uid = uid;
			k.orderid = o.orderid;
			k.bindtime = o.createtime;
			o.kits.add(k);
		}
		s.users.notice(uid, "您已绑定" + bind.size() + "个耗材，订单号" + o.number + "，请按说明采样后寄回实验室");
		return obj("orderid", o.orderid, "orderNumber", o.number);
	}

	/** An order of kits to be sent to one of the user's addresses. */
	JsonElement submitaddress(Req r) {
		String uid = r.user().uid;
		Address a = address(uid, r.str("addressid"));
		Order o = order(uid);
		o.address = a.name + " " + a.phone + " " + a.address;
		o.fjyq = r.opt("fjyq");
		s.users.notice(uid, "您的耗材申请已提交，订单号" + o.number + "，我们会尽快寄出");
		return obj("orderid", o.orderid, "orderNumber", o.number);
	}

	/** type 1 unfinished, 0 finished (all kits' outcomes known); newest first. */
	JsonElement mywcorder(Req r) {
		String uid = r.me().uid;
		int type = r.num("type");
		if (type != 0 && type != 1)
			throw new Fail(400, "参数错误：type应为0或1");
		List<JsonObject> items = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			String state = state(o);
			if (o.uid.equals(uid) && state.equals("3") == (type == 0))
				items.add(obj("orderid", o.orderid, "orderNumber", o.number, "createtime", o.createtime, "state", state,
						"count", String.valueOf(o.kits.size()), "address", o.address, "fjyq", o.fjyq));
		}
		return BackendServer.page(r, items);
	}

	/** The user's bound kits, newest first. */
	JsonElement getchecklist(Req r) {
		String uid = r.me().uid;
		JsonArray list = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).uid.equals(uid))
				for (Kit k : orders.get(i).kits)
					list.add(obj("hcid", k.hcid, "type", k.type, "typeName", type(k.type, "typeName"), "checkName",
							type(k.type, "checkName"), "state", k.result.isEmpty() ? "0" : "1", "createtime", k.bindtime));
		return obj("list", list);
	}

	/** The latest order with kits. */
	JsonElement getJcjg(Req r) {
		String uid = r.me().uid;
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).uid.equals(uid) && !orders.get(i).kits.isEmpty())
				return results(orders.get(i));
		throw new Fail(400, "暂无检测结果");
	}

	JsonElement getJcjgByOrderid(Req r) {
		String uid = r.me().uid, id = r.str("orderid");
		for (Order o : orders)
			if (o.orderid.equals(id) && o.uid.equals(uid)) {
				if (o.kits.isEmpty())
					throw new Fail(400, "该订单暂无检测结果");
				return results(o);
			}
		throw new Fail(400, "订单不存在");
	}

	JsonElement getJcjgByHcid(Req r) {
		String uid = r.me().uid;
		Kit k = kits.get(r.str("hcid"));
		if (k == null || !uid.equals(k.uid))
			throw new Fail(400, "该耗材不存在");
		JsonObject o = result(k);
		for (Order x : orders)
			if (x.orderid.equals(k.orderid)) {
				o.addProperty("orderid", x.orderid);
				o.addProperty("orderNum", x.number);
			}
		return o;
	}

	int kitCount(String uid) {
		int n = 0;
		for (Kit k : kits.values())
			if (uid.equals(k.uid))
				n++;
		return n;
	}

	// ---- addresses and shops

	JsonElement getaddresslist(Req r) {
		String uid = r.user().uid;
		JsonArray list = new JsonArray();
		for (Address a : addresses)
			if (a.uid.equals(uid))
				list.add(obj("addressid", a.id, "name", a.name, "phone", a.phone, "address", a.address));
		return obj("list", list);
	}

	JsonElement addAddress(Req r) {
		Address a = new Address();
		a.uid = r.me().uid;
		a.id = String.valueOf(++seq);
		fill(a, r);
		addresses.add(a);
		return obj("addressid", a.id);
	}

	JsonElement editAddress(Req r) {
		fill(address(r.me().uid, r.str("addressid")), r);
		return obj();
	}

	JsonElement deleteAddress(Req r) {
		addresses.remove(address(r.me().uid, r.str("addressid")));
		return obj();
	}

	/** The shops nearest to the point (bd09 longitude jingdu, latitude weidu), nearest first, with distance in metres. */
	JsonElement nearhc(Req r) {
		double lng, lat;
		try {
			lng = Double.parseDouble(r.str("jingdu"));
			lat = Double.parseDouble(r.str("weidu"));
		} catch (NumberFormatException e) {
			throw new Fail(400, "坐标格式错误");
		}
		if (Math.abs(lng) > 180 || Math.abs(lat) > 90)
			throw new Fail(400, "坐标超出范围");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : shops) {
			JsonObject shop = e.getAsJsonObject().deepCopy();
			shop.addProperty("distance", String.valueOf(Math.round(distance(lat, lng,
					shop.get("weidu").getAsDouble(), shop.get("jingdu").getAsDouble()))));
			list.add(shop);
		}
		list.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
		JsonArray out = new JsonArray();
		for (JsonObject o : list.subList(0, Math.min(10, list.size())))
			out.add(o);
		return obj("list", out);
	}

	// ---- helpers

	private Kit free(String hcid, String type) {
		Kit k = kits.get(hcid);
		if (k == null)
			throw new Fail(400, "耗材编号" + hcid + "不存在");
		if (k.uid != null)
			throw new Fail(400, "耗材" + hcid + "已被绑定");
		if (!k.type.equals(type))
			throw new Fail(400, "耗材类型不匹配，" + hcid + "应为" + type(k.type, "typeName"));
		return k;
	}

	private Order order(String uid) {
		Order o = new Order();
		o.orderid = String.valueOf(orders.size() + 1);
		o.uid = uid;
		o.createtime = BackendServer.now();
		o.number = o.createtime.substring(0, 10).replace("-", "") + String.format("%04d", orders.size() + 1);
		orders.add(o);
		return o;
	}

	/** "0" kits requested, "1" bound and at the lab, "2" some outcomes known, "3" finished. */
	private static String state(Order o) {
		int known = 0;
		for (Kit k : o.kits)
			if (!k.result.isEmpty())
				known++;
		return o.kits.isEmpty() ? "0" : known == 0 ? "1" : known < o.kits.size() ? "2" : "3";
	}

	private JsonObject results(Order o) {
		JsonArray list = new JsonArray();
		for (Kit k : o.kits)
			list.add(result(k));
		return obj("orderid", o.orderid, "orderNum", o.number, "list", list);
	}

	private JsonObject result(Kit k) {
		return obj("hcid", k.hcid, "typeName", type(k.type, "typeName"), "result", k.result.isEmpty() ? "检测中" : k.result,
				"jianyi", k.result.isEmpty() ? "实验室正在检测，请耐心等待" : k.jianyi);
	}

	private String type(String id, String field) {
		for (JsonElement e : types)
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject().get(field).getAsString();
		return "";
	}

	private Address address(String uid, String id) {
		for (Address a : addresses)
			if (a.id.equals(id) && a.uid.equals(uid))
				return a;
		throw new Fail(400, "地址不存在");
	}

	private static void fill(Address a, Req r) {
		String name = r.str("name"), phone = Users.phone(r), address = r.str("address");
		a.name = name;
		a.phone = phone;
		a.address = address;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
