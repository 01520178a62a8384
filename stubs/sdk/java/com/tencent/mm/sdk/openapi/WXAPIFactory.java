// Stand-in for the WeChat SDK (billing stand-in: it answers unpaid). sendReq(PayReq) hands the pay response back
// as the real flow does: it starts the app's <package>.wxapi.WXPayEntryActivity with the response in the intent
// extras, and handleIntent reads it back into a PayResp for the handler's onResp. The response is errCode -2
// (cancelled, unpaid) unless a test has set another answer with setNextPayResult.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "standin_wxapi_resp_type", EXTRA_ERR_CODE = "standin_wxapi_resp_errcode";
	private static Integer nextPayResult;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) return false;
				Intent i = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, takePayResult());
				context.startActivity(i);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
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
}
