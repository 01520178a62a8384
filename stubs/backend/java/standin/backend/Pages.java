/*
 * Stand-in for the ride service's backend: the web pages its WebView screens load (terms, about
 * us, charging rules, ads, the bus ticket list, my tickets, ticket payment and its success page),
 * the payment providers' notice URL, the update file and placeholder pictures (solid PNGs).
 * The ticket pages call the app's bridge, registered as window.android: showToast, taskAlipay,
 * taskWXPay and goBackHome.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.backend.Rides.Customer;
import standin.backend.Rides.Ticket;

final class Pages {
	/** A reply: content type and bytes. */
	static final class Page {
		final String type;
		final byte[] bytes;

		Page(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final Rides r;
	private final Data data;
	private final Api api;

	Pages(Rides rides, Api api) {
		r = rides;
		data = rides.data;
		this.api = api;
	}

	Page get(String path, Map<String, String> q) {
		synchronized (r) {
			switch (path) {
			case "/lxCarServer/web/terms.html":
				return html("服务条款", lines("terms"));
			case "/lxCarServer/web/about.html":
				return html("关于我们", lines("about"));
			case "/lxCarServer/web/charging.html":
				return html("收费说明", charging());
			case "/lxCarServer/web/ad.html": {
				JsonObject ad = data.arr("ads").get(Integer.parseInt(q.getOrDefault("id", "1")) - 1).getAsJsonObject();
				return html(ad.get("title").getAsString(), "<p>" + esc(ad.get("text").getAsString()) + "</p><img src='" + r.base + "/lxCarServer/img/ad"
						+ q.getOrDefault("id", "1") + ".png' width='100%'>");
			}
			case "/lxCarServer/ticket/list":
				return html("大巴购票", ticketList(q));
			case "/lxCarServer/ticket/buy":
				return buy(q);
			case "/lxCarServer/ticket/pay": {
				Ticket t = r.tickets.get(q.get("id"));
				return t == null ? html("车票支付", "<p>车票不存在</p>") : pay(t, q);
			}
			case "/lxCarServer/ticket/mine":
				return html("我的车票", mine(q));
			case "/lxCarServer/ticket/success": {
				Ticket t = r.tickets.get(q.get("id"));
				return html("支付结果", t == null ? "<p>车票不存在</p>" : "<p>" + (t.paymentName != null ? "支付成功" : "支付结果确认中，请稍后在我的车票查看") + "</p>"
						+ ticket(t) + "<p><a href='" + r.base + "/lxCarServer/ticket/mine?" + who(q) + "'>查看我的车票</a></p>" + bridge()
						+ "<button onclick=\"app(function(a){a.goBackHome()})\">返回首页</button>");
			}
			case "/lxCarServer/download/callbus.apk":
				return new Page("application/vnd.android.package-archive", ("callbus update package, version " + r.version + "\n").getBytes(StandardCharsets.UTF_8));
			default:
				if (path.matches("/lxCarServer/img/driver\\d+\\.png") && r.drivers.containsKey(Long.valueOf(path.replaceAll("\\D", "")))) {
					return new Page("image/png", png(120, 120, r.drivers.get(Long.valueOf(path.replaceAll("\\D", ""))).s("color")));
				}
				if (path.matches("/lxCarServer/img/ad\\d+\\.png") && Integer.parseInt(path.replaceAll("\\D", "")) <= data.arr("ads").size()) {
					int n = Integer.parseInt(path.replaceAll("\\D", ""));
					return new Page("image/png", png(640, 240, data.arr("ads").get(n - 1).getAsJsonObject().get("color").getAsString()));
				}
				return null;
			}
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	static String js(Object v) {
		return v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Page html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>"
				+ esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px;color:#2F7FD0}"
				+ "td,th{padding:4px 6px;border-bottom:1px solid #ddd;text-align:left}button,.b{display:inline-block;margin:6px 4px;padding:8px 14px;"
				+ "background:#2F7FD0;color:#fff;border:0;border-radius:4px;text-decoration:none}</style></head><body><h1>" + esc(title) + "</h1>" + body
				+ "</body></html>";
		return new Page("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private String lines(String key) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : data.obj("pages").getAsJsonArray(key)) {
			b.append("<p>").append(esc(e.getAsString())).append("</p>");
		}
		return b.toString();
	}

	private String charging() {
		JsonObject f = data.obj("cityFare");
		StringBuilder b = new StringBuilder("<h3>市内叫车</h3><p>起步价" + f.get("startFee").getAsDouble() + "元（含" + f.get("startKm").getAsDouble() + "公里），超出部分"
				+ f.get("perKm").getAsDouble() + "元/公里，另计时长费" + f.get("perMinute").getAsDouble() + "元/分钟。</p><h3>城际用车</h3><p>上车地点距出发城市中心"
				+ data.num("pickup", "freeKm") + "公里以内免接送费，超出部分" + data.num("pickup", "perKm") + "元/公里。拼车按人计价，包车按车计价。</p>"
				+ "<table><tr><th>线路</th><th>车型</th><th>参考价</th></tr>");
		for (JsonObject route : data.list("routes")) {
			JsonObject a = data.city(Long.valueOf(route.get("a").getAsString())), c = data.city(Long.valueOf(route.get("b").getAsString()));
			String name = esc(a.get("name").getAsString() + "—" + c.get("name").getAsString()) + (Data.open(a) && Data.open(c) ? "" : "（未开通）");
			for (Map<String, Object> t : data.businesses(a, c)) {
				b.append("<tr><td>").append(name).append("</td><td>").append(esc((String) t.get("businessName"))).append("</td><td>").append(t.get("referencePrice"))
						.append((Integer) t.get("businessType") == 0 ? "元/车" : "元/人").append("</td></tr>");
			}
			if (route.get("bus").getAsBoolean()) {
				b.append("<tr><td>").append(name).append("</td><td>大巴</td><td>").append(data.busPrice(data.roadKm(a, c))).append("元/张</td></tr>");
			}
		}
		return b.append("</table>").toString();
	}

	/** The customer of a page: null when the query names none; a wrong token is refused. */
	private Customer customer(Map<String, String> q) {
		if (q.get("customerId") == null || q.get("customerId").isEmpty()) {
			return null;
		}
		JsonObject p = new JsonObject();
		p.addProperty("customerId", Long.valueOf(q.get("customerId")));
		p.addProperty("tokenKey", q.get("tokenKey"));
		return api.who(p);
	}

	private static String who(Map<String, String> q) {
		return q.get("customerId") == null ? "" : "customerId=" + enc(q.get("customerId")) + "&tokenKey=" + enc(q.getOrDefault("tokenKey", ""));
	}

	private String ticketList(Map<String, String> q) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String date = q.getOrDefault("startTime", q.getOrDefault("date", today));
		date = date.length() >= 10 ? date.substring(0, 10) : today;
		JsonObject from = q.get("startCityId") == null ? null : data.city(Long.valueOf(q.get("startCityId")));
		JsonObject to = q.get("endCityId") == null ? null : data.city(Long.valueOf(q.get("endCityId")));
		StringBuilder b = new StringBuilder("<form action='" + r.base + "/lxCarServer/ticket/list'>");
		for (String[] f : new String[][] {{"startCityId", "出发"}, {"endCityId", "到达"}}) {
			b.append(f[1]).append(" <select name='").append(f[0]).append("'>");
			for (JsonObject c : data.list("cities")) {
				String id = c.get("id").getAsString();
				b.append("<option value='").append(id).append(id.equals(q.get(f[0])) ? "' selected>" : "'>").append(esc(c.get("name").getAsString())).append("</option>");
			}
			b.append("</select> ");
		}
		b.append("<input type='date' name='startTime' value='").append(date).append("'>");
		if (q.get("customerId") != null) {
			b.append("<input type='hidden' name='customerId' value='").append(esc(q.get("customerId"))).append("'><input type='hidden' name='tokenKey' value='")
					.append(esc(q.getOrDefault("tokenKey", ""))).append("'>");
		}
		b.append(" <button>查询</button></form>");
		if (from == null || to == null) {
			return b.toString();
		}
		JsonObject route = data.route(from, to);
		if (route == null || !route.get("bus").getAsBoolean() || !Data.open(from) || !Data.open(to)) {
			return b.append("<p>").append(esc(from.get("name").getAsString() + "—" + to.get("name").getAsString())).append("暂无大巴班次</p>").toString();
		}
		double price = data.busPrice(data.roadKm(from, to));
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		b.append("<table><tr><th>").append(date).append("</th><th>").append(esc(from.get("name").getAsString() + "—" + to.get("name").getAsString()))
				.append("</th><th></th></tr>");
		int shown = 0;
		for (JsonElement t : data.obj("bus").getAsJsonArray("times")) {
			String time = t.getAsString();
			if (date.compareTo(today) > 0 || date.equals(today) && time.compareTo(now) > 0) {
				shown++;
				b.append("<tr><td>").append(time).append("</td><td>").append(price).append("元</td><td><a class='b' href='").append(r.base)
						.append("/lxCarServer/ticket/buy?startCityId=").append(from.get("id").getAsString()).append("&endCityId=").append(to.get("id").getAsString())
						.append("&date=").append(date).append("&time=").append(enc(time)).append(who(q).isEmpty() ? "" : "&" + who(q)).append("'>购买</a></td></tr>");
			}
		}
		b.append("</table>");
		return shown == 0 ? b.append("<p>当日已无可购班次</p>").toString() : b.toString();
	}

	private Page buy(Map<String, String> q) {
		Customer c;
		try {
			c = customer(q);
		} catch (RuntimeException e) {
			return html("车票支付", "<p>" + esc(e.getMessage()) + "</p>");
		}
		JsonObject from = data.city(Long.valueOf(q.getOrDefault("startCityId", "0"))), to = data.city(Long.valueOf(q.getOrDefault("endCityId", "0")));
		JsonObject route = from == null || to == null ? null : data.route(from, to);
		if (route == null || !route.get("bus").getAsBoolean() || q.get("date") == null || q.get("time") == null) {
			return html("车票支付", "<p>班次不存在</p>");
		}
		Ticket t = r.newTicket(c, from, to, q.get("date"), q.get("time"));
		Backend.log("ticket " + t.id + " " + t.date + " " + t.time + " " + t.price + " for " + (c == null ? "a guest" : c.phone));
		return pay(t, q);
	}

	private String ticket(Ticket t) {
		return "<table><tr><td>车票</td><td>" + t.id + "</td></tr><tr><td>线路</td><td>" + esc(t.from.get("name").getAsString() + "—" + t.to.get("name").getAsString())
				+ "</td></tr><tr><td>班次</td><td>" + esc(t.date + " " + t.time) + "</td></tr><tr><td>票价</td><td>" + t.price + "元</td></tr><tr><td>状态</td><td>"
				+ (t.paymentName == null ? "待支付" : "已支付（" + t.paymentName + "）") + "</td></tr></table>";
	}

	private static String bridge() {
		return "<script>function app(f){if(window.android){f(window.android)}else{alert('请在App中操作')}}</script>";
	}

	private Page pay(Ticket t, Map<String, String> q) {
		if (t.paymentName != null) {
			return html("车票支付", ticket(t));
		}
		JsonObject pay = data.obj("pay");
		String success = r.base + "/lxCarServer/ticket/success?id=" + t.id + (who(q).isEmpty() ? "" : "&" + who(q));
		Map<String, Object> wx = api.wechat(t.id);
		String alipay = "a.taskAlipay(" + js(pay.get("alipayPartner").getAsString()) + "," + js(pay.get("alipaySeller").getAsString()) + "," + js(r.privateKey) + ","
				+ js(t.id) + "," + js(r.base + "/lxCarServer/pay/notify") + "," + js(String.valueOf(t.price)) + "," + js(success) + ")";
		String wechat = "a.taskWXPay(" + js(wx.get("appId")) + "," + js(wx.get("wxpackage")) + "," + js(wx.get("partnerid")) + "," + js(wx.get("appKey")) + ","
				+ js(wx.get("prepayid")) + "," + js(wx.get("timestamp")) + "," + js(wx.get("sign")) + "," + js(wx.get("noncestr")) + "," + js(success) + ")";
		return html("车票支付", ticket(t) + bridge() + "<button onclick=\"app(function(a){" + esc(alipay) + "})\">支付宝支付</button><button onclick=\"app(function(a){"
				+ esc(wechat) + "})\">微信支付</button><button onclick=\"app(function(a){a.goBackHome()})\">返回首页</button>"
				+ "<script>if(window.android){window.android.showToast(" + js("已生成车票订单" + t.id + "，请选择支付方式") + ")}</script>");
	}

	private String mine(Map<String, String> q) {
		Customer c;
		try {
			c = customer(q);
		} catch (RuntimeException e) {
			return "<p>" + esc(e.getMessage()) + "</p>";
		}
		if (c == null) {
			return "<p>请先登录</p>";
		}
		StringBuilder b = new StringBuilder();
		for (Ticket t : r.tickets.values()) {
			if (t.customerId == c.id) {
				b.insert(0, ticket(t) + (t.paymentName == null ? "<a class='b' href='" + r.base + "/lxCarServer/ticket/pay?id=" + t.id + "&" + who(q) + "'>去支付</a>" : ""));
			}
		}
		return (b.length() == 0 ? "<p>暂无车票</p>" : b.toString()) + bridge() + "<button onclick=\"app(function(a){a.goBackHome()})\">返回首页</button>";
	}

	/** A solid RGB PNG of the colour given as "RRGGBB". */
	static byte[] png(int w, int h, String color) {
		try {
			int rgb = Integer.parseInt(color, 16);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}
}
