package com.jallarex.callbus_ryujo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonParser;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.service.SocketService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SocketTest extends AppTestBase {
	@Test
	public void theSocketLogsInAcksAPushAndHandsItToTheScreenTheCodeNames() {
		String phone = "13905000021";
		login(phone);
		await("socket login", () -> backend.online(phone));
		// the city car screen's handler, where the routing sends every C2xx code
		List<Bundle> got = new ArrayList<>();
		ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.getData());
			}
		};
		try {
			long id = JsonParser.parseString(post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10003,\"requestMethod\":2,\"paraObject\":{\"customerId\":"
					+ MyApplication.customerId + ",\"tokenKey\":\"" + MyApplication.tokenKey + "\",\"redundancyObj1\":{\"type\":0,\"businessType\":0,"
					+ "\"startLongitude\":112.9388,\"startLatitude\":28.2283,\"startAddress\":\"长沙市人民政府\"}}}"))
					.getAsJsonObject().get("redundancy1").getAsLong();
			backend.accept(id);
			await("push", () -> !got.isEmpty());
			assertEquals("C203", got.get(0).getString("commandCode"));
			assertEquals(String.valueOf(id), got.get(0).getString("commandContent"));
			assertTrue(backend.acks().toString(), backend.acks().stream().anyMatch(a -> a.startsWith("C203,") && a.endsWith(",1")));
		} finally {
			ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess = null;
		}
		SocketService.stopSocket();
		await("socket closed", () -> !backend.online(phone));
	}
}
