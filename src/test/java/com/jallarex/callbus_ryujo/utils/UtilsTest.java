/*
 * Checks the static helpers of the utils package under Robolectric, which provides
 * android.util.Base64, Handler and Looper off-device. Each test stands alone. The date test
 * derives its expectations from the current clock with the same pattern. The request test starts a
 * local HTTP server that fails every call and polls the main looper until the screen's handler
 * gets its message.
 */
package com.jallarex.callbus_ryujo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.amap.api.services.core.LatLonPoint;
import com.jallarex.callbus_ryujo.utils.alipay.Result;
import com.jallarex.callbus_ryujo.utils.alipay.SignUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: dates, distances, number and phone checks, pinyin, pay results, signing, a failed request. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void datesAreTodayTomorrowAndTheDayAfter() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		assertEquals(f.format(c.getTime()), Tools.getShortStringDate());
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), Tools.getTomorrowDate());
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), Tools.getDayAfterOfTomorrow());
		// the default departure is an hour on, across midnight and month ends
		assertEquals("2024-03-01 00:30:00", Tools.getPreTime("2024-02-29 23:30:00", "60"));
		// Input that cannot be parsed comes back unchanged.
		assertEquals("not a time", Tools.getPreTime("not a time", "60"));
	}

	@Test
	public void distanceIsInMetres() {
		// 0.01 degree of latitude is about 1113 m
		assertEquals(1113, Tools.compGpsDistance(new LatLonPoint(28.00, 112.90), new LatLonPoint(28.01, 112.90)), 2);
		assertEquals(0, Tools.compGpsDistance(new LatLonPoint(28.2, 112.9), new LatLonPoint(28.2, 112.9)), 0.001);
	}

	@Test
	public void numbersAndPhones() {
		// Only all-digit strings count; Chinese characters and mixed text are rejected.
		assertTrue(Tools.isNumeric("2024"));
		assertFalse(Tools.isNumeric("长沙"));
		assertFalse(Tools.isNumeric("12a"));
		// A valid number has exactly 11 digits and starts with 1; 10 digits, a leading 2 and 12
		// digits all fail.
		assertTrue(Tools.checkMobileNumber("13912345678"));
		assertFalse(Tools.checkMobileNumber("1391234567"));
		assertFalse(Tools.checkMobileNumber("23912345678"));
		assertFalse(Tools.checkMobileNumber("139123456789"));
	}

	@Test
	public void pinyinInitialsAndReadings() {
		// Takes the first letter of each character's reading, in lower case.
		assertEquals("xt", Pinyin4j.getFirstSpell("湘潭"));
		assertEquals("hengyang", Pinyin4j.getPinyin("衡阳")[0]);
		// 长 has two readings; the screens rely on ZHANG coming first (they force CHANG)
		String[] changsha = Pinyin4j.getPinyin("长沙");
		assertEquals("zhangsha", changsha[0]);
		assertTrue(Arrays.asList(changsha).contains("changsha"));
	}

	@Test
	public void payResultStatus() {
		// resultStatus is taken from the braces after its key and kept as a string.
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}").resultStatus);
		assertEquals("6001", new Result("resultStatus={6001};memo={用户中途取消};result={}").resultStatus);
	}

	@Test
	public void signatureVerifiesWithTheMatchingPublicKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair pair = g.generateKeyPair();
		// The private key is encoded as PKCS#8 and put into Base64 without line breaks, the form
		// that SignUtils.sign reads.
		String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
		String content = "partner=\"2088\"&out_trade_no=\"1001\"&total_fee=\"12.5\"";
		String sign = SignUtils.sign(content, key);
		// Verifying with SHA1WithRSA over the UTF-8 bytes checks that sign uses this same
		// algorithm and charset.
		Signature v = Signature.getInstance("SHA1WithRSA");
		v.initVerify(pair.getPublic());
		v.update(content.getBytes(StandardCharsets.UTF_8));
		assertTrue(v.verify(Base64.decode(sign, Base64.DEFAULT)));
		assertFalse(sign.contains("\n"));
		// A key that cannot be decoded makes sign return null rather than throw.
		assertNull(SignUtils.sign(content, "not a key"));
	}

	@Test
	public void aFailedRequestTellsTheScreenItsCommandAndStatus() throws Exception {
		// Port 0 takes any free port. Every request gets status 500 and no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", e -> {
			e.sendResponseHeaders(500, -1);
			e.close();
		});
		server.start();
		List<Message> got = new ArrayList<>();
		try {
			HttpUtil.postClient(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/",
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							// Copies the message, since the looper recycles the original once
							// handleMessage returns.
							got.add(Message.obtain(msg));
						}
					}, 7, "300011", new StringEntity("{}"));
			// Waits at most 1000 × 10 ms = 10 s, idling the main looper each time so the posted
			// message reaches the handler.
			for (int i = 0; i < 1000 && got.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		// If no message arrived, get(0) fails the test with an index error.
		assertEquals(7, got.get(0).what);
		// The handler gets the request's what, a resultStatus of -1 for the failure, and the
		// command it was given.
		assertEquals(-1, got.get(0).getData().getInt("resultStatus"));
		assertEquals("300011", got.get(0).getData().getString("command"));
	}
}
