/*
 * Stand-in for the ride service's backend: the HTTP server of its JSON commands and web pages,
 * its push socket, and the driver's side, typed on its console or called from Java by the start
 * and the tests. Settings come from backend.properties on the class path, each overridable by a
 * system property named "backend." + the setting (host, httpPort, socketPort, version).
 *
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.backend.Backend
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
	private final Rides rides = new Rides();
	private final Api api = new Api(rides);
	private final Pages pages = new Pages(rides, api);
	private final Gson gson = new Gson();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-http");
		t.setDaemon(true);
		return t;
	});
	private final String base;

	private Backend(String host, int httpPort, int socketPort) throws IOException {
		rides.version = Integer.parseInt(setting("version"));
		rides.push = new Push(host, socketPort, rides::known);
		try {
			http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		} catch (IOException e) {
			rides.push.close();
			throw e;
		}
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
		base = "http://" + host + ":" + http.getAddress().getPort();
		rides.base = base;
	}

	/** Starts both servers on host (0 = a free port) and returns at once. */
	public static Backend start(String host, int httpPort, int socketPort) {
		try {
			return new Backend(host, httpPort, socketPort);
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot start on " + host + ":" + httpPort + "/" + socketPort, e);
		}
	}

	/** Starts on the host and ports of the settings. */
	public static Backend startFromSettings() {
		return start(setting("host"), Integer.parseInt(setting("httpPort")), Integer.parseInt(setting("socketPort")));
	}

	static String setting(String name) {
		Properties p = new Properties();
		try (InputStream in = Backend.class.getResourceAsStream("/backend.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return System.getProperty("backend." + name, p.getProperty(name, name.equals("version") ? "1" : ""));
	}

	public void stop() {
		http.stop(0);
		rides.push.close();
		pool.shutdownNow();
	}

	public String baseUrl() {
		return base;
	}

	/** MyApplication.HTTP_BASEURL: where the app asks for its config. */
	public String execUrl() {
		return base + "/lxCarServer/lx/common/exec";
	}

	public int socketPort() {
		return rides.push.port();
	}

	/** The versionId that 30001/2 reports. */
	public void setVersion(int version) {
		synchronized (rides) {
			rides.version = version;
		}
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{") || path.endsWith("/exec")) {
				Map<String, Object> reply;
				try {
					JsonObject req = JsonParser.parseString(body).getAsJsonObject();
					reply = api.handle(req);
					log(req.get("requestClass") + "/" + req.get("requestMethod") + " at " + path + " -> " + reply.get("resultCode") + " " + reply.get("resultMessage"));
				} catch (RuntimeException e) {
					reply = Api.fail("请求格式错误");
				}
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (!body.isEmpty()) {
				q.putAll(query(body));
			}
			Pages.Page page;
			try {
				page = pages.get(path, q);
			} catch (RuntimeException e) {
				page = null;
			}
			if (page == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, page.type, page.bytes);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	// ---- what the tests and the start look at

	public String smsCode(String phone) {
		synchronized (rides) {
			return rides.codes.get(phone);
		}
	}

	public Order order(long id) {
		synchronized (rides) {
			return rides.orders.get(id);
		}
	}

	/** The newest order, or null. */
	public Order lastOrder() {
		synchronized (rides) {
			Order last = null;
			for (Order o : rides.orders.values()) {
				last = o;
			}
			return last;
		}
	}

	/** Order frames written to sockets, oldest first. */
	public List<String> frames() {
		synchronized (rides.push.sent) {
			return new ArrayList<>(rides.push.sent);
		}
	}

	/** M003 acknowledgements received: "code,serial,status", oldest first. */
	public List<String> acks() {
		synchronized (rides.push.acks) {
			return new ArrayList<>(rides.push.acks);
		}
	}

	/** Whether a socket of this phone has logged in with M001. */
	public boolean online(String phone) {
		return rides.push.online(phone);
	}

	// ---- the driver's side; each returns the frame it pushed, or throws IllegalStateException

	public String accept(long orderId) {
		return rides.accept(orderId, null);
	}

	public String accept(long orderId, long driverId) {
		return rides.accept(orderId, driverId);
	}

	public String reassign(long orderId) {
		return rides.reassign(orderId, null);
	}

	public String reassign(long orderId, long driverId) {
		return rides.reassign(orderId, driverId);
	}

	public String changeType(long orderId, int businessId) {
		return rides.changeType(orderId, businessId);
	}

	public String depart(long orderId) {
		return rides.depart(orderId);
	}

	public String board(long orderId) {
		return rides.board(orderId);
	}

	public String addFee(long orderId, double amount, String name) {
		return rides.addFee(orderId, amount, name);
	}

	public String done(long orderId) {
		return rides.done(orderId, null);
	}

	/** City car done after km driven. */
	public String done(long orderId, double km) {
		return rides.done(orderId, km);
	}

	public String driverPaid(long orderId) {
		return rides.driverPaid(orderId);
	}

	public String driverCancel(long orderId) {
		return rides.driverCancel(orderId);
	}

	/** Moves the driver half way on (no frame); returns where it is. */
	public String moveDriver(long orderId) {
		return rides.move(orderId, null, null);
	}

	public String moveDriver(long orderId, double lat, double lon) {
		return rides.move(orderId, lat, lon);
	}

	// ---- the console

	private static final String HELP = String.join("\n",
			"orders | order [id] | customers | sms PHONE | frames | acks | version N | quit",
			"driver (id = order id, default the newest order):",
			"  accept [id [driverId]]    intercity C103 / city C203",
			"  reassign [id [driverId]]  C106",
			"  type id businessId        C107 change of vehicle type",
			"  depart [id]               C114",
			"  board [id]                intercity C108 / city C208",
			"  fee id amount [name]      C110 added fee",
			"  done [id [km]]            intercity C111 bill ready / city C215",
			"  paid [id]                 C113 the driver paid",
			"  cancel [id]               intercity C105 / city C205",
			"  move [id [lat lon]]       driver moved (half way on, or to lat lon)");

	/** Runs one console command and returns what it prints. */
	public String command(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "":
				return "";
			case "help":
				return HELP;
			case "orders": {
				StringBuilder b = new StringBuilder();
				synchronized (rides) {
					for (Order o : rides.orders.values()) {
						b.append(o).append('\n');
					}
				}
				return b.length() == 0 ? "no orders" : b.toString().trim();
			}
			case "order": {
				Order o = rides.order(id(w, 1));
				StringBuilder b = new StringBuilder(o.toString());
				synchronized (rides) {
					for (Map<String, Object> row : o.records) {
						b.append("\n  ").append(row.get("createDate")).append("  ").append(row.get("content"));
					}
				}
				return b.toString();
			}
			case "customers": {
				StringBuilder b = new StringBuilder();
				synchronized (rides) {
					for (Rides.Customer c : rides.customers.values()) {
						b.append(c.id).append(' ').append(c.phone).append(rides.push.online(c.phone) ? " online" : "").append('\n');
					}
				}
				return b.length() == 0 ? "no customers" : b.toString().trim();
			}
			case "sms":
				return "SMS code for " + w[1] + ": " + smsCode(w[1]);
			case "frames":
				return String.join("\n", frames());
			case "acks":
				return String.join("\n", acks());
			case "version":
				setVersion(Integer.parseInt(w[1]));
				return "version " + w[1];
			case "accept":
				return w.length > 2 ? accept(id(w, 1), Long.parseLong(w[2])) : accept(id(w, 1));
			case "reassign":
				return w.length > 2 ? reassign(id(w, 1), Long.parseLong(w[2])) : reassign(id(w, 1));
			case "type":
				return changeType(Long.parseLong(w[1]), Integer.parseInt(w[2]));
			case "depart":
				return depart(id(w, 1));
			case "board":
				return board(id(w, 1));
			case "fee":
				return addFee(Long.parseLong(w[1]), Double.parseDouble(w[2]), w.length > 3 ? w[3] : "附加费");
			case "done":
				return w.length > 2 ? done(id(w, 1), Double.parseDouble(w[2])) : done(id(w, 1));
			case "paid":
				return driverPaid(id(w, 1));
			case "cancel":
				return driverCancel(id(w, 1));
			case "move":
				return w.length > 3 ? moveDriver(id(w, 1), Double.parseDouble(w[2]), Double.parseDouble(w[3])) : moveDriver(id(w, 1));
			default:
				return "unknown command " + w[0] + "; help lists them";
			}
		} catch (IllegalStateException e) {
			return "refused: " + e.getMessage();
		} catch (RuntimeException e) {
			return "bad command (" + e + "); help lists them";
		}
	}

	private long id(String[] w, int i) {
		if (w.length > i) {
			return Long.parseLong(w[i]);
		}
		Order o = lastOrder();
		if (o == null) {
			throw new IllegalStateException("no orders yet");
		}
		return o.id;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Backend b = startFromSettings();
		System.out.println("Backend stand-in at " + b.baseUrl() + " (config: " + b.execUrl() + "), socket " + b.rides.push.port()
				+ ", version " + b.rides.version + ". Type help for the driver's commands.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit")) {
				b.stop();
				return;
			}
			System.out.println(b.command(line));
		}
		System.out.println("console closed; serving until stopped");
		Thread.currentThread().join();
	}
}
