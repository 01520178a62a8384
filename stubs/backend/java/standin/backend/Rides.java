/*
 * Stand-in for the ride service's backend: its state in memory (customers, SMS codes, orders,
 * drivers, bus tickets) and the driver's side: each driver action changes the order, appends its
 * trip-record row, moves the driver where it applies and pushes the frame the app handles.
 */
package standin.backend;

import com.google.gson.JsonObject;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Rides {
	static final class Customer {
		final long id;
		final String phone, token;
		String device;

		Customer(long id, String phone, String token) {
			this.id = id;
			this.phone = phone;
			this.token = token;
		}
	}

	static final class Driver {
		final JsonObject d;
		final long id;
		final String kind;
		double lat, lon, scoreSum;
		int rated;
		Long orderId;

		Driver(JsonObject d) {
			this.d = d;
			id = d.get("driverId").getAsLong();
			kind = d.get("kind").getAsString();
			rated = d.get("rated").getAsInt();
			scoreSum = d.get("score").getAsDouble() * rated;
		}

		String s(String key) {
			return d.get(key).getAsString();
		}

		float score() {
			return (float) (Math.round(scoreSum / rated * 10) / 10.0);
		}
	}

	static final class Ticket {
		final String id, phone, date, time;
		final long customerId;
		final JsonObject from, to;
		final double price;
		String paymentName;

		Ticket(String id, long customerId, String phone, JsonObject from, JsonObject to, String date, String time, double price) {
			this.id = id;
			this.customerId = customerId;
			this.phone = phone;
			this.from = from;
			this.to = to;
			this.date = date;
			this.time = time;
			this.price = price;
		}
	}

	final Data data = new Data();
	final SecureRandom random = new SecureRandom();
	final Map<String, Customer> customers = new LinkedHashMap<>();
	final Map<String, String> codes = new LinkedHashMap<>();
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final Map<Long, Driver> drivers = new LinkedHashMap<>();
	final Map<String, Ticket> tickets = new LinkedHashMap<>();
	final String privateKey, wxAppKey;
	Push push;
	String base;
	int version;
	private long nextCustomer = 1, nextOrder = 1001, nextTicket = 1;

	Rides() {
		for (JsonObject d : data.list("drivers")) {
			Driver v = new Driver(d);
			JsonObject c = data.city(Long.valueOf(v.s("city")));
			v.lat = Data.lat(c) + 0.01 * (v.id % 5);
			v.lon = Data.lon(c) - 0.01 * (v.id % 3);
			drivers.put(v.id, v);
		}
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024, random);
			privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		wxAppKey = hex(16);
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
				h.append(String.format("%02X", x));
			}
			return h.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- customers

	synchronized String issueCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return code;
	}

	synchronized Customer login(String phone, String code, String device) {
		if (!code.equals(codes.get(phone))) {
			return null;
		}
		Customer c = customers.computeIfAbsent(phone, p -> new Customer(nextCustomer++, p, hex(16)));
		c.device = device;
		return c;
	}

	synchronized Customer customer(long id) {
		for (Customer c : customers.values()) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	synchronized boolean known(String phone) {
		return customers.containsKey(phone);
	}

	// ---- orders

	synchronized Order newOrder(Customer c, int type) {
		Order o = new Order(nextOrder++, type, c.id, c.phone);
		orders.put(o.id, o);
		return o;
	}

	synchronized Order order(long id) {
		Order o = orders.get(id);
		if (o == null) {
			throw new IllegalStateException("no order " + id);
		}
		return o;
	}

	synchronized List<Order> ordersOf(long customerId) {
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.customerId == customerId) {
				l.add(0, o);
			}
		}
		return l;
	}

	/** Intercity fare: per car (businessType 0) or per person. */
	void price(Order o) {
		JsonObject t = data.type(o.businessId);
		Map<String, Object> b = Data.business(t, data.roadKm(data.city(o.startCityId), data.city(o.endCityId)));
		double p = (Double) b.get("referencePrice");
		o.fare = t.get("businessType").getAsInt() == 0 ? p : p * o.customerNum;
	}

	Driver driver(Order o) {
		return o.driverId == null ? null : drivers.get(o.driverId);
	}

	Map<String, Object> driverModel(Order o) {
		Driver d = driver(o);
		return d == null ? null : Data.map("driverId", d.id, "driverName", d.s("driverName"), "plateNumber", d.s("plateNumber"),
				"photo", base + "/lxCarServer/img/driver" + d.id + ".png", "telephone", d.s("phone"), "driverNickname", d.s("nickname"),
				"score", d.score());
	}

	void cancelByCustomer(Order o, Integer reasonId, String reason) {
		need(o.status <= 2, "当前订单状态不能取消");
		o.status = 7;
		o.cancelReasonId = reasonId;
		o.cancelReason = reason;
		o.cancelledBy = "customer";
		release(o);
		o.record("乘客取消订单：" + reason, 0);
	}

	void paid(Order o, String paymentName) {
		o.status = 6;
		o.paymentName = paymentName;
		o.record((paymentName.equals("司机代付") ? "司机已代付车费" : "乘客已通过" + paymentName + "支付车费") + o.total() + "元", 3);
	}

	synchronized Ticket newTicket(Customer c, JsonObject from, JsonObject to, String date, String time) {
		Ticket t = new Ticket("T" + nextTicket++, c == null ? 0 : c.id, c == null ? "" : c.phone, from, to, date, time,
				data.busPrice(data.roadKm(from, to)));
		tickets.put(t.id, t);
		return t;
	}

	// ---- the driver's side

	static void need(boolean ok, String message) {
		if (!ok) {
			throw new IllegalStateException(message);
		}
	}

	private Driver freeDriver(Order o, Long wanted) {
		Driver pick = null;
		for (Driver d : drivers.values()) {
			boolean fits = d.orderId == null && d.kind.equals(o.city() ? "city" : "intercity") && !Long.valueOf(d.id).equals(o.driverId);
			if (fits && (wanted == null ? pick == null || d.s("city").equals(String.valueOf(o.startCityId)) : d.id == wanted)) {
				pick = d;
			}
		}
		need(pick != null, wanted == null ? "no free driver for order " + o.id : "driver " + wanted + " is not free for order " + o.id);
		return pick;
	}

	private void assign(Order o, Driver d) {
		release(o);
		o.driverId = d.id;
		d.orderId = o.id;
		// the driver starts about 2 km from the pickup
		d.lat = o.startLat + 0.013;
		d.lon = o.startLon + 0.013;
	}

	private void release(Order o) {
		Driver d = driver(o);
		if (d != null && d.orderId != null && d.orderId == o.id) {
			d.orderId = null;
		}
	}

	private String push(Order o, String code) {
		return push.push(o.phone, code, String.valueOf(o.id));
	}

	private String who(Driver d) {
		return "司机" + d.s("driverName") + "（" + d.s("plateNumber") + "）";
	}

	synchronized String accept(long id, Long driverId) {
		Order o = order(id);
		need(o.status == 0, "order " + id + " is not waiting for a driver");
		Driver d = freeDriver(o, driverId);
		assign(o, d);
		o.status = o.city() ? 2 : 1;
		o.record(who(d) + "已接单，电话" + d.s("phone"), 1, d.s("phone"));
		return push(o, o.city() ? "C203" : "C103");
	}

	synchronized String reassign(long id, Long driverId) {
		Order o = order(id);
		need(!o.city() && (o.status == 1 || o.status == 2), "order " + id + " cannot be reassigned now");
		Driver d = freeDriver(o, driverId);
		assign(o, d);
		o.status = 1;
		o.record("订单已改派给" + who(d) + "，电话" + d.s("phone"), 1, d.s("phone"));
		return push(o, "C106");
	}

	synchronized String changeType(long id, int businessId) {
		Order o = order(id);
		need(!o.city() && o.status >= 1 && o.status <= 3, "order " + id + " cannot change its vehicle type now");
		JsonObject r = data.route(data.city(o.startCityId), data.city(o.endCityId));
		need(r.getAsJsonArray("types").contains(new com.google.gson.JsonPrimitive(businessId)), "vehicle type " + businessId + " is not on this route");
		o.businessId = businessId;
		price(o);
		o.record("车型已变更为" + data.type(businessId).get("businessName").getAsString() + "，车费" + Data.round(o.fare) + "元", 3);
		return push(o, "C107");
	}

	synchronized String depart(long id) {
		Order o = order(id);
		need(!o.city() && o.status == 1, "order " + id + " is not accepted");
		o.status = 2;
		o.record("司机已出发，点击查看司机位置", 2);
		return push(o, "C114");
	}

	synchronized String board(long id) {
		Order o = order(id);
		need(o.city() ? o.status == 2 : o.status == 1 || o.status == 2, "order " + id + " has no driver on the way");
		Driver d = driver(o);
		d.lat = o.startLat;
		d.lon = o.startLon;
		o.status = 3;
		o.boardedAt = new Date().getTime();
		o.record("乘客已上车，行程开始", 2);
		return push(o, o.city() ? "C208" : "C108");
	}

	synchronized String addFee(long id, double amount, String name) {
		Order o = order(id);
		need(!o.city() && o.status >= 1 && o.status <= 3, "order " + id + " takes no fee now");
		need(amount > 0, "the fee must be above 0");
		o.fees.add(new Object[] {name, Data.round(amount)});
		o.record("司机添加附加费用：" + name + Data.round(amount) + "元", 3);
		return push(o, "C110");
	}

	synchronized String done(long id, Double km) {
		Order o = order(id);
		need(o.status == 3, "the passenger of order " + id + " is not on board");
		release(o);
		if (o.city()) {
			double minutes = (new Date().getTime() - o.boardedAt) / 60000.0;
			o.fare = data.cityFare(km != null ? km : o.drivenKm, minutes);
			o.status = 6;
			o.paymentName = "现金";
			o.record("行程结束，车费" + o.total() + "元", 3);
			return push(o, "C215");
		}
		o.status = 4;
		o.record("行程结束，请支付车费" + o.total() + "元", 3);
		return push(o, "C111");
	}

	synchronized String driverPaid(long id) {
		Order o = order(id);
		need(!o.city() && o.status == 4, "order " + id + " is not waiting for payment");
		paid(o, "司机代付");
		return push(o, "C113");
	}

	synchronized String driverCancel(long id) {
		Order o = order(id);
		need(o.driverId != null && (o.city() ? o.status == 2 : o.status == 1 || o.status == 2), "order " + id + " has no driver on the way");
		release(o);
		o.status = 7;
		o.cancelledBy = "driver";
		o.cancelReason = "司机取消";
		o.record("司机取消了订单", 0);
		return push(o, o.city() ? "C205" : "C105");
	}

	/** Moves the driver to lat/lon, or half way to the pickup (before boarding) or onwards (after). */
	synchronized String move(long id, Double lat, Double lon) {
		Order o = order(id);
		Driver d = driver(o);
		need(d != null && !o.ended(), "order " + id + " has no driver on the way");
		double la, lo;
		if (lat != null) {
			la = lat;
			lo = lon;
		} else if (o.status < 3) {
			la = (d.lat + o.startLat) / 2;
			lo = (d.lon + o.startLon) / 2;
		} else if (o.city()) {
			la = d.lat;
			lo = d.lon + 0.01;
		} else {
			JsonObject end = data.city(o.endCityId);
			la = (d.lat + Data.lat(end)) / 2;
			lo = (d.lon + Data.lon(end)) / 2;
		}
		if (o.status == 3) {
			o.drivenKm += Data.km(d.lat, d.lon, la, lo);
		}
		d.lat = la;
		d.lon = lo;
		return String.format("driver %d of order %d at %.6f,%.6f (%.2f km from the pickup)", d.id, id, la, lo, Data.km(la, lo, o.startLat, o.startLon));
	}
}
