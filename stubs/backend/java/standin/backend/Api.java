/*
 * Stand-in for the ride service's backend: its JSON commands. A request is
 * {requestClass, requestMethod, paraObject}; the reply is a ResultValueObject {resultCode "1" or
 * "0", resultMessage, tokenKey, resultObj1..4, redundancy1, redundancyDouble1}, its objects keyed
 * by the app's model fields.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.backend.Rides.Customer;
import standin.backend.Rides.Driver;

final class Api {
	static final class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private final Rides r;
	private final Data data;

	Api(Rides rides) {
		r = rides;
		data = rides.data;
	}

	Map<String, Object> handle(JsonObject req) {
		try {
			JsonObject p = req.has("paraObject") && req.get("paraObject").isJsonObject() ? req.getAsJsonObject("paraObject") : new JsonObject();
			synchronized (r) {
				return dispatch(req.get("requestClass").getAsInt() + "/" + req.get("requestMethod").getAsInt(), p);
			}
		} catch (Fail | IllegalStateException e) {
			return fail(e.getMessage());
		} catch (RuntimeException e) {
			Backend.log("request refused: " + e);
			return fail("请求参数错误");
		}
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Data.map(kv);
		m.put("resultCode", "1");
		m.putIfAbsent("resultMessage", "成功");
		return m;
	}

	static Map<String, Object> fail(String message) {
		return Data.map("resultCode", "0", "resultMessage", message);
	}

	private static JsonElement get(JsonObject p, String k) {
		JsonElement e = p.get(k);
		return e == null || e.isJsonNull() ? null : e;
	}

	static Long l(JsonObject p, String k) {
		JsonElement e = get(p, k);
		return e == null ? null : e.getAsLong();
	}

	static Integer i(JsonObject p, String k) {
		JsonElement e = get(p, k);
		return e == null ? null : e.getAsInt();
	}

	static Double d(JsonObject p, String k) {
		JsonElement e = get(p, k);
		return e == null ? null : e.getAsDouble();
	}

	static String s(JsonObject p, String k) {
		JsonElement e = get(p, k);
		return e == null ? null : e.getAsString();
	}

	static <T> T need(T v, String message) {
		if (v == null || v instanceof String && ((String) v).trim().isEmpty()) {
			throw new Fail(message);
		}
		return v;
	}

	private JsonObject obj(JsonObject p, String k, String message) {
		JsonElement e = get(p, k);
		if (e == null || !e.isJsonObject()) {
			throw new Fail(message);
		}
		return e.getAsJsonObject();
	}

	Customer who(JsonObject p) {
		Long id = l(p, "customerId");
		String token = s(p, "tokenKey");
		if (id == null || token == null) {
			throw new Fail("请先登录");
		}
		Customer c = r.customer(id);
		if (c == null || !c.token.equals(token)) {
			throw new Fail("登录已失效，请重新登录");
		}
		return c;
	}

	private Order mine(Customer c, Long id) {
		Order o = r.orders.get(need(id, "缺少订单号"));
		if (o == null || o.customerId != c.id) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	private JsonObject city(Number id, String message) {
		return need(data.city(need(id, message)), "城市不存在");
	}

	private Map<String, Object> dispatch(String cmd, JsonObject p) {
		switch (cmd) {
		case "30001/1":
			return ok("resultObj1", config());
		case "30001/2":
			return ok("resultObj1", Data.map("versionId", r.version, "versionURL", r.base + "/lxCarServer/download/callbus.apk"));
		case "30001/3": {
			List<Object> l = new ArrayList<>();
			for (JsonObject c : data.list("cities")) {
				l.add(Data.cityModel(c));
			}
			return ok("resultObj1", l);
		}
		case "30001/4": {
			JsonObject from = city(i(p, "redundancy2") != null ? i(p, "redundancy2") : l(p, "redundancy1"), "请选择出发城市");
			List<Object> l = new ArrayList<>();
			for (JsonObject c : data.ends(from)) {
				l.add(Data.cityModel(c));
			}
			return ok("resultObj1", l);
		}
		case "30001/6":
			return ok("resultObj1", data.arr("cancelReasons"));
		case "30001/7": {
			List<JsonElement> all = new ArrayList<>();
			data.arr("messages").forEach(all::add);
			all.sort((a, b) -> b.getAsJsonObject().get("releaseDate").getAsString().compareTo(a.getAsJsonObject().get("releaseDate").getAsString()));
			return ok("resultObj1", page(all, p));
		}
		case "10001/1": {
			double lat = need(d(p, "latitude"), "缺少当前位置"), lon = need(d(p, "longitude"), "缺少当前位置");
			List<Object> l = new ArrayList<>();
			for (Driver v : r.drivers.values()) {
				if (v.kind.equals("city") && v.orderId == null && Data.km(lat, lon, v.lat, v.lon) <= 10) {
					l.add(Data.map("stationLatitude", v.lat, "stationLongitude", v.lon));
				}
			}
			return ok("resultObj1", l, "resultMessage", "附近有" + l.size() + "辆车");
		}
		case "10002/1": {
			String phone = s(p, "redundancyStr1");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new Fail("请输入正确的手机号码");
			}
			r.issueCode(phone);
			return ok("resultMessage", "验证码已发送");
		}
		case "10002/2":
			return login(p);
		case "10003/1": {
			if (get(p, "customerId") != null || get(p, "tokenKey") != null) {
				who(p);
			}
			double fare = data.cityFare(need(l(p, "redundancy1"), "缺少行驶里程"), i(p, "redundancy2") == null ? 0 : i(p, "redundancy2"));
			return ok("redundancyDouble1", fare, "resultMessage", "参考价" + fare + "元");
		}
		case "10003/2": {
			Customer c = who(p);
			JsonObject m = obj(p, "redundancyObj1", "缺少订单信息");
			Order o = r.newOrder(c, Order.CITY);
			o.startLat = need(d(m, "startLatitude"), "缺少上车地点");
			o.startLon = need(d(m, "startLongitude"), "缺少上车地点");
			o.startAddress = s(m, "startAddress") == null ? "" : s(m, "startAddress");
			o.startDate = o.createDate;
			o.fare = data.cityFare(0, 0);
			o.record("已向附近司机发出叫车请求，等待司机接单", 0);
			return ok("redundancy1", o.id, "resultMessage", "叫车成功，等待司机接单");
		}
		case "10003/3": {
			Customer c = who(p);
			if (get(p, "redundancyObj1") == null) {
				Order o = mine(c, l(p, "redundancy1"));
				return ok("resultObj1", o.status == 2 || o.status == 3 ? r.driverModel(o) : null);
			}
			JsonObject m = obj(p, "redundancyObj1", "缺少订单信息");
			Order o = r.newOrder(c, Order.CITY);
			o.startLat = need(d(m, "beginlatitude"), "缺少上车地点");
			o.startLon = need(d(m, "beginlongitude"), "缺少上车地点");
			o.startAddress = s(m, "beginaddress") == null ? "" : s(m, "beginaddress");
			o.endAddress = s(m, "endaddress") == null ? "" : s(m, "endaddress");
			o.startDate = o.createDate;
			o.fare = data.cityFare(d(m, "predictrange") == null ? 0 : d(m, "predictrange"), l(m, "predictusetime") == null ? 0 : l(m, "predictusetime"));
			o.record("已向附近司机发出叫车请求，等待司机接单", 0);
			return ok("redundancy1", o.id, "resultMessage", "下单成功");
		}
		case "10003/4": {
			if (get(p, "redundancy2") != null) {
				JsonObject from = city(l(p, "redundancy1"), "请选择出发城市"), to = city(i(p, "redundancy2"), "请选择目的城市");
				List<Map<String, Object>> l = data.businesses(from, to);
				if (l.isEmpty() || !Data.open(from) || !Data.open(to)) {
					throw new Fail("该线路暂未开通");
				}
				return ok("resultObj1", l);
			}
			Customer c = who(p);
			if (get(p, "redundancyObj1") != null) {
				Backend.log("call record of customer " + c.phone + ": " + p.get("redundancyObj1"));
				return ok("resultMessage", "通话记录已保存");
			}
			List<Order> mineAll = r.ordersOf(c.id);
			if (mineAll.isEmpty()) {
				throw new Fail("暂无订单");
			}
			Order o = mineAll.get(0);
			return ok("resultObj1", r.driverModel(o), "redundancy1", o.id, "resultMessage", o.driverId == null ? "暂无司机接单" : "司机已接单");
		}
		case "10003/5":
			return intercity(who(p), p);
		case "10003/6": {
			Order o = mine(who(p), l(p, "redundancy1"));
			return ok("resultObj1", r.driverModel(o));
		}
		case "10003/7": {
			Order o = mine(who(p), l(p, "redundancy1"));
			Integer reason = i(p, "redundancy3");
			String cause = "未选择原因";
			if (reason != null && reason != 0) {
				cause = null;
				for (JsonElement e : data.arr("cancelReasons")) {
					if (e.getAsJsonObject().get("id").getAsInt() == reason) {
						cause = e.getAsJsonObject().get("cause").getAsString();
					}
				}
				need(cause, "取消原因不存在");
			}
			r.cancelByCustomer(o, reason, cause);
			return ok("resultMessage", "订单已取消");
		}
		case "10004/1":
			return bill(mine(who(p), l(p, "redundancy1")));
		case "10005/1": {
			Customer c = who(p);
			JsonObject m = obj(p, "redundancyObj1", "缺少评价信息");
			Order o = mine(c, l(m, "orderId"));
			if (o.status != 6) {
				throw new Fail(o.status == 8 ? "该订单已评价" : "该订单当前不能评价");
			}
			if (get(p, "driverId") != null && !l(p, "driverId").equals(o.driverId)) {
				throw new Fail("司机信息不符");
			}
			double score = need(d(m, "driverScore"), "请为司机评分");
			if (score < 0 || score > 5) {
				throw new Fail("评分应在0到5之间");
			}
			o.appraisalScore = (float) score;
			o.appraisalText = s(m, "evaluationDescription") == null ? "" : s(m, "evaluationDescription");
			Driver v = r.driver(o);
			v.scoreSum += score;
			v.rated++;
			o.status = 8;
			o.record("乘客已评价：" + o.appraisalScore + "星", 0);
			return ok("resultMessage", "评价成功");
		}
		case "10005/2": {
			List<Object> rows = new ArrayList<>();
			for (Order o : r.ordersOf(who(p).id)) {
				rows.add(Data.map("orderId", o.id, "orderType", o.orderType, "status", o.status, "statesName", o.statusName(),
						"orderDate", o.startDate, "startAddress", o.startAddress, "endAddress", o.endAddress, "realPrice", o.total()));
			}
			return ok("resultObj1", page(rows, p));
		}
		case "10005/3":
			return ok("resultObj1", new ArrayList<>(mine(who(p), l(p, "redundancy1")).records));
		case "10005/4": {
			Order o = mine(who(p), l(p, "redundancy1"));
			Map<String, Object> detail = Data.map("orderId", o.id, "startAddress", o.startAddress, "endAddress", o.endAddress, "startDate", o.startDate,
					"customerNum", o.customerNum, "startLat", o.startLat, "startLon", o.startLon, "status", o.status);
			List<Object> types = null;
			if (!o.city()) {
				types = new ArrayList<>();
				types.add(Data.business(data.type(o.businessId), data.roadKm(data.city(o.startCityId), data.city(o.endCityId))));
			}
			return ok("resultObj1", detail, "resultObj2", r.driverModel(o), "resultObj3", types);
		}
		case "10005/5": {
			Order o = mine(who(p), l(p, "redundancy1"));
			Driver v = r.driver(o);
			return ok("resultObj1", v == null || o.ended() ? null : Data.map("latitude", v.lat, "longitude", v.lon));
		}
		case "10005/6": {
			Customer c = who(p);
			JsonObject m = obj(p, "redundancyObj1", "缺少投诉信息");
			Order o = mine(c, l(m, "orderId"));
			String title = need(s(m, "titleId"), "请选择投诉类型");
			String name = null;
			for (JsonElement e : data.obj("complainOptions").getAsJsonArray(String.valueOf(o.orderType))) {
				if (e.getAsJsonObject().get("id").getAsString().equals(title)) {
					name = e.getAsJsonObject().get("name").getAsString();
				}
			}
			need(name, "请选择投诉类型");
			o.complaintTitleId = title;
			o.complaintCause = s(m, "complaintCause") == null ? "" : s(m, "complaintCause");
			Backend.log("complaint on order " + o.id + ": " + name + " " + o.complaintCause);
			return ok("resultMessage", "投诉已提交，我们会尽快处理");
		}
		case "10005/7": {
			who(p);
			JsonArray l = data.obj("complainOptions").getAsJsonArray(String.valueOf(need(l(p, "redundancy1"), "缺少投诉类型")));
			return ok("resultObj1", need(l, "投诉类型不存在"));
		}
		case "10005/12":
			return ok("resultObj1", data.arr("timeAllowances"));
		case "10005/13": {
			JsonObject from = city(l(p, "redundancy1"), "请选择出发城市");
			double fee = data.pickupFee(from, need(d(p, "latitude"), "缺少上车地点"), need(d(p, "longitude"), "缺少上车地点"));
			return ok("redundancyDouble1", fee, "resultMessage", fee == 0 ? "无接送费" : "接送费" + fee + "元");
		}
		case "10005/14":
			return schemes(city(l(p, "redundancy1"), "请选择出发城市"), city(i(p, "redundancy2"), "请选择目的城市"));
		case "10005/15": {
			List<Object> l = new ArrayList<>();
			for (int n = 1; n <= data.arr("ads").size(); n++) {
				l.add(Data.map("picUrl", r.base + "/lxCarServer/img/ad" + n + ".png", "webUrl", r.base + "/lxCarServer/web/ad.html?id=" + n));
			}
			return ok("resultObj1", l);
		}
		default:
			throw new Fail("不支持的请求：" + cmd);
		}
	}

	private List<Object> config() {
		String[][] rows = {{"1", "/lxCarServer/web/terms.html"}, {"2", "/lxCarServer/web/about.html"}, {"3", "/lxCarServer/web/charging.html"},
				{"6", "/lxCarServer/lx/customer/exec"}, {"7", "/lxCarServer/lx/common/exec"}, {"8", "/lxCarServer/ticket/mine"}, {"9", "/lxCarServer/ticket/list"}};
		List<Object> l = new ArrayList<>();
		for (String[] row : rows) {
			l.add(Data.map("paramType", Integer.parseInt(row[0]), "paramContent", r.base + row[1]));
		}
		l.add(Data.map("paramType", 10, "paramContent", r.base.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "") + ":" + r.push.port()));
		return l;
	}

	private static <T> List<T> page(List<T> all, JsonObject p) {
		int size = i(p, "pageSize") == null || i(p, "pageSize") <= 0 ? 10 : i(p, "pageSize");
		int from = (i(p, "pageIndex") == null ? 0 : Math.max(0, i(p, "pageIndex"))) * size;
		return from >= all.size() ? Collections.emptyList() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private Map<String, Object> login(JsonObject p) {
		String phone = need(s(p, "redundancyStr1"), "请输入手机号码");
		String code = need(s(p, "redundancyStr3"), "请输入验证码");
		if (!r.codes.containsKey(phone)) {
			throw new Fail("请先获取验证码");
		}
		Customer c = need(r.login(phone, code, s(p, "redundancyStr2")), "验证码错误");
		Object running = null;
		for (Order o : r.ordersOf(c.id)) {
			if (o.status <= (o.city() ? 3 : 4)) {
				running = Data.map("orderId", o.id, "orderType", o.orderType, "status", o.status);
				break;
			}
		}
		return ok("resultObj1", Data.map("customerId", c.id, "customerPhone", c.phone), "resultObj2", running, "tokenKey", c.token,
				"resultMessage", "登录成功");
	}

	private Map<String, Object> intercity(Customer c, JsonObject p) {
		JsonObject m = obj(p, "redundancyObj1", "缺少订单信息");
		JsonObject from = city(i(m, "startCityId"), "请选择出发城市"), to = city(i(m, "endCityId"), "请选择目的城市");
		JsonObject route = data.route(from, to);
		if (route == null || !Data.open(from) || !Data.open(to)) {
			throw new Fail("该线路暂未开通");
		}
		JsonElement chosen = get(p, "redundancyObj2");
		if (chosen == null || !chosen.isJsonArray() || chosen.getAsJsonArray().size() == 0) {
			throw new Fail("请选择车型");
		}
		int businessId = chosen.getAsJsonArray().get(0).getAsJsonObject().get("businessId").getAsInt();
		if (!route.getAsJsonArray("types").contains(new JsonPrimitive(businessId))) {
			throw new Fail("请选择车型");
		}
		int people = need(i(m, "customerTotal"), "请输入乘车人数");
		if (people < 1 || people > data.type(businessId).get("maxCustomer").getAsInt()) {
			throw new Fail("乘车人数超过车型载客数");
		}
		double lat = need(d(m, "startLatitude"), "请选择上车地点"), lon = need(d(m, "startLongitude"), "请选择上车地点");
		String date = need(s(m, "referenceDate"), "请选择出发时间");
		Order o = r.newOrder(c, Order.INTERCITY);
		o.startCityId = from.get("id").getAsLong();
		o.endCityId = to.get("id").getAsLong();
		o.businessId = businessId;
		o.customerNum = people;
		o.startLat = lat;
		o.startLon = lon;
		o.startAddress = s(m, "startAddress") == null ? from.get("name").getAsString() : s(m, "startAddress");
		o.endAddress = to.get("name").getAsString();
		o.startDate = date;
		o.allowTime = s(m, "allowTime");
		o.allowId = s(m, "allowId");
		r.price(o);
		o.pickupFee = data.pickupFee(from, lat, lon);
		o.record("订单已提交，等待司机接单", 0);
		return ok("redundancy1", o.id, "resultMessage", "订单提交成功");
	}

	private Map<String, Object> bill(Order o) {
		Driver v = r.driver(o);
		if (v == null || o.status == 7) {
			throw new Fail("该订单暂无账单");
		}
		Map<String, Object> info = Data.map("orderId", o.id, "realPrice", o.total(), "paymentName", o.paymentName == null ? "未支付" : o.paymentName,
				"photo", r.base + "/lxCarServer/img/driver" + v.id + ".png", "telephone", v.s("phone"), "driverName", v.s("driverName"),
				"plateNumber", v.s("plateNumber"), "customerNum", o.customerNum, "score", v.score());
		Map<String, Object> alipay = null, wechat = null;
		if (o.status == 4) {
			JsonObject pay = data.obj("pay");
			alipay = Data.map("partner", pay.get("alipayPartner").getAsString(), "seller", pay.get("alipaySeller").getAsString(),
					"privateKey", r.privateKey, "noticeUrl", r.base + "/lxCarServer/pay/notify");
			wechat = wechat(String.valueOf(o.id));
		}
		return ok("resultObj1", info, "resultObj2", o.billLines(), "resultObj3", alipay, "resultObj4", wechat);
	}

	/** PayWeChatModel of a prepaid order, signed with the app key. */
	Map<String, Object> wechat(String orderNo) {
		JsonObject pay = data.obj("pay");
		String appId = pay.get("wxAppId").getAsString(), partner = pay.get("wxPartnerId").getAsString();
		long ts = new Date().getTime() / 1000;
		String prepay = "wx" + ts + orderNo, nonce = r.hex(8), pkg = "Sign=WXPay";
		String sign = Rides.md5("appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partner + "&prepayid=" + prepay
				+ "&timestamp=" + ts + "&key=" + r.wxAppKey);
		return Data.map("appId", appId, "appKey", r.wxAppKey, "partnerid", partner, "prepayid", prepay, "wxpackage", pkg, "noncestr", nonce,
				"timestamp", ts, "sign", sign);
	}

	private Map<String, Object> schemes(JsonObject from, JsonObject to) {
		if (!Data.open(from) || !Data.open(to)) {
			return ok("resultMessage", "该线路暂未开通");
		}
		List<Object> l = new ArrayList<>();
		if (data.route(from, to) != null) {
			double km = data.roadKm(from, to);
			int carMinutes = data.minutes(km, data.root.get("carKmPerHour").getAsDouble());
			double shared = 0, charter = 0;
			for (Map<String, Object> b : data.businesses(from, to)) {
				double price = (Double) b.get("referencePrice");
				if ((Integer) b.get("businessType") == 0) {
					charter = charter == 0 ? price : Math.min(charter, price);
				} else {
					shared = shared == 0 ? price : Math.min(shared, price);
				}
			}
			for (JsonObject t : data.list("schemes")) {
				int type = t.get("type").getAsInt();
				String f = t.get("remark").getAsString();
				if (type == 1 && shared > 0) {
					l.add(Data.map("name", t.get("name").getAsString(), "type", type, "remark", String.format(f, (long) shared, carMinutes)));
				} else if (type == 2 && charter > 0) {
					l.add(Data.map("name", t.get("name").getAsString(), "type", type, "remark", String.format(f, (long) charter)));
				} else if (type == 3 && data.route(from, to).get("bus").getAsBoolean()) {
					l.add(Data.map("name", t.get("name").getAsString(), "type", type,
							"remark", String.format(f, (long) data.busPrice(km), data.minutes(km, data.num("bus", "kmPerHour")))));
				}
			}
		}
		return ok("resultObj1", l);
	}
}
