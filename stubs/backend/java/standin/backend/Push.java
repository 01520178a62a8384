/*
 * Stand-in for the ride service's backend: its push socket. Frames are "[LLLL,CODE,serial,content]"
 * with LLLL the frame's whole length in bytes, brackets included. M001 logs a phone in (C001 "1"
 * for a known customer, "0" otherwise), M002 gets C002, M003 acknowledges a pushed frame; pushed
 * frames not yet acknowledged are sent again when their phone logs in again.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

final class Push {
	private final ServerSocket server;
	private final Predicate<String> known;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	/** serial → {phone, frame} of pushed frames not yet acknowledged. */
	private final Map<String, String[]> pending = Collections.synchronizedMap(new LinkedHashMap<>());
	final List<String> sent = Collections.synchronizedList(new ArrayList<>());
	final List<String> acks = Collections.synchronizedList(new ArrayList<>());
	private final Random random = new Random();

	Push(String host, int port, Predicate<String> known) throws IOException {
		this.known = known;
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		Backend.daemon(this::accept, "backend-socket");
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	static String frame(String... fields) {
		String body = "," + String.join(",", fields) + "]";
		return String.format("[%04d", body.getBytes(StandardCharsets.UTF_8).length + 5) + body;
	}

	String serial() {
		return new SimpleDateFormat("yyMMdd").format(new Date()) + (10000000 + random.nextInt(90000000));
	}

	boolean online(String phone) {
		for (Session s : sessions) {
			if (phone.equals(s.phone)) {
				return true;
			}
		}
		return false;
	}

	/** Pushes [len,code,serial,content] to the phone's sockets; returns the frame. */
	String push(String phone, String code, String content) {
		String serial = serial(), f = frame(code, serial, content);
		pending.put(serial, new String[] {phone, f});
		int n = 0;
		for (Session s : sessions) {
			if (phone.equals(s.phone) && s.write(f)) {
				n++;
			}
		}
		Backend.log("push " + f + (n == 0 ? " (queued: " + phone + " not connected)" : " to " + phone));
		return f;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Session s = new Session(server.accept());
				sessions.add(s);
				Backend.daemon(s::run, "backend-socket-client");
			} catch (IOException e) {
				return;
			}
		}
	}

	private final class Session {
		final Socket socket;
		volatile String phone;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean write(String f) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(f.getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (!f.contains(",C001,") && !f.contains(",C002]")) {
					sent.add(f);
				}
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		void run() {
			try (InputStream in = socket.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					buf.write(b);
					if (b == ']') {
						handle(buf.toString("ISO-8859-1").trim());
						buf.reset();
					}
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
			close();
		}

		void handle(String f) throws InterruptedException {
			int open = f.indexOf('[');
			String[] p = open < 0 ? new String[0] : f.substring(open + 1, f.length() - 1).split(",");
			String code = p.length > 1 ? p[1] : "";
			switch (code) {
			case "M001":
				String who = p.length > 3 ? p[3] : "";
				if (known.test(who)) {
					phone = who;
					write(frame("C001", serial(), "1"));
					Backend.log("socket login " + who);
					List<String[]> again = new ArrayList<>();
					synchronized (pending) {
						for (String[] v : pending.values()) {
							if (v[0].equals(who)) {
								again.add(v);
							}
						}
					}
					for (String[] v : again) {
						write(v[1]);
					}
				} else {
					// the client sends M001 again at once on a refusal, so refusals are paced
					Thread.sleep(3000);
					write(frame("C001", serial(), "0"));
				}
				break;
			case "M002":
				write(frame("C002"));
				break;
			case "M003":
				if (p.length > 4) {
					pending.remove(p[4]);
					acks.add(p[3] + "," + p[4] + (p.length > 5 ? "," + p[5] : ""));
				}
				break;
			default:
				Backend.log("socket: unknown frame " + f);
			}
		}
	}
}
