// Stand-in for the WeChat SDK's request base type (billing stand-in, see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
