package com.jallarex.callbus_ryujo;

import static org.junit.Assert.assertEquals;

import com.jallarex.callbus_ryujo.control.activity.main.WelcomeActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
	@Test
	public void welcomeLoadsConfig() {
		host.launch();
		assertEquals(WelcomeActivity.class, host.top().getClass());
		await("config", () -> MyApplication.getConfigureParametersIsSuccess);
		System.out.println("CUSTOMER " + MyApplication.CUSTOMER_BASEURL + " host " + MyApplication.host + ":" + MyApplication.port);
	}
}
