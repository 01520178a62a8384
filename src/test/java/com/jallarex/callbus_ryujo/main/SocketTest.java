/*
 * Tests the socket link. After login the client registers with the backend's socket. An order the
 * backend accepts arrives as a C203 push, which is acknowledged and delivered as a Message to the
 * city car screen's static handler. Stopping the service takes the client offline. A second test
 * feeds frames straight into LxNettyClientHandler on a channel that was never connected, and
 * checks that the handler returns and still passes the push on. Each test clears the static
 * handler in finally so that later tests receive no messages.
 */
package com.jallarex.callbus_ryujo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonParser;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.service.SocketService;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.UpstreamMessageEvent;
import org.jboss.netty.channel.local.DefaultLocalClientChannelFactory;
import org.junit.Test;

public class SocketTest extends AppTestBase {
	@Test
	public void theSocketLogsInAcksAPushAndHandsItToTheScreenTheCodeNames() {
		String phone = "13905000021";
		login(phone);
		await("socket login", () -> backend.online(phone));
		List<Bundle> got = cityCarScreen();
		try {
			// Books a city car order through the customer endpoint; the reply's redundancy1 holds
			// the new order id that the backend then accepts.
			long id = JsonParser.parseString(post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10003,\"requestMethod\":2,\"paraObject\":{\"customerId\":"
					+ MyApplication.customerId + ",\"tokenKey\":\"" + MyApplication.tokenKey + "\",\"redundancyObj1\":{\"type\":0,\"businessType\":0,"
					+ "\"startLongitude\":112.9388,\"startLatitude\":28.2283,\"startAddress\":\"长沙市人民政府\"}}}"))
					.getAsJsonObject().get("redundancy1").getAsLong();
			backend.accept(id);
			await("push", () -> !got.isEmpty());
			assertEquals("C203", got.get(0).getString("commandCode"));
			// The push's content carries the accepted order's id as text.
			assertEquals(String.valueOf(id), got.get(0).getString("commandContent"));
			// The backend keeps acks as comma-separated strings, and one must start with C203 and
			// end with ",1"; if none does, the failure message lists every ack received.
			assertTrue(backend.acks().toString(), backend.acks().stream().anyMatch(a -> a.startsWith("C203,") && a.endsWith(",1")));
		} finally {
			ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess = null;
		}
		SocketService.stopSocket();
		// After stopSocket, the backend must see the phone go offline, which shows the connection
		// is really closed.
		await("socket closed", () -> !backend.online(phone));
	}

	@Test
	public void framesOnADroppedChannelEndAndStillReachTheScreen() throws Exception {
		MyApplication.phone_num = "13905000022";
		List<Bundle> got = cityCarScreen();
		try {
			// the connection dropped: the login refusal and a push arrive when no reply can be written
			Channel dropped = new DefaultLocalClientChannelFactory().newChannel(Channels.pipeline());
			LxNettyClientHandler.channel = dropped;
			LxNettyClientHandler handler = new LxNettyClientHandler();
			// The handler runs on its own daemon thread, and join waits at most five seconds, so a
			// handler that never returns fails the assertion instead of hanging the test or the
			// JVM.
			Thread io = new Thread(() -> {
				// Two frames in the bracketed form the handler parses: the first is the login
				// refusal and the second carries command code C203.
				for (String frame : new String[] {"[0020,C001,1,0]", "[0031,C203,2,1001]"}) {
					try {
						handler.messageReceived(null, new UpstreamMessageEvent(dropped, ChannelBuffers.wrappedBuffer(frame.getBytes()), null));
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			});
			io.setDaemon(true);
			io.start();
			io.join(5000);
			assertFalse("the I/O thread still spins", io.isAlive());
			// The handler posts to a main-looper Handler, so the main looper must be idled before
			// the collected list is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("C203", got.get(0).getString("commandCode"));
		} finally {
			ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess = null;
		}
	}

	/** Stands in for the city car screen's handler, where the routing sends every C2xx code. */
	private static List<Bundle> cityCarScreen() {
		// Each message's data Bundle is added to the returned list, which the test reads after the
		// looper has run.
		List<Bundle> got = new ArrayList<>();
		ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.getData());
			}
		};
		return got;
	}
}
