// Stand-in for the WeChat SDK (billing stand-in: it answers unpaid). sendReq(PayReq) hands the pay response back
// as the real flow does: it starts the app's <package>.wxapi.WXPayEntryActivity, whose intent carries only a
// one-time token; handleIntent turns the token back into the answer that sendReq made, as a PayResp for the
// handler's onResp. The answer is errCode -2 (cancelled, unpaid) unless a test has set another with
// setNextPayResult; an intent that this stand-in did not issue gets -2 as well.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXAPIFactory {
	private static final String EXTRA_TOKEN = "standin_wxapi_token";
	private static final Map<String, Integer> issued = new HashMap<String, Integer>();
	private static Integer nextPayResult;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) return false;
				Intent i = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(EXTRA_TOKEN, issue(takePayResult()));
				context.startActivity(i);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) return false;
				PayResp resp = new PayResp();
				resp.errCode = redeem(intent.getStringExtra(EXTRA_TOKEN));
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests only: the next pay request (one only) answers with this errCode (0 = paid) instead of -2. */
	public static synchronized void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	private static synchronized int takePayResult() {
		int code = nextPayResult == null ? -2 : nextPayResult;
		nextPayResult = null;
		return code;
	}

	private static synchronized String issue(int errCode) {
		String token = UUID.randomUUID().toString();
		issued.put(token, errCode);
		return token;
	}

	private static synchronized int redeem(String token) {
		Integer code = token == null ? null : issued.remove(token);
		return code == null ? -2 : code;
	}
}
