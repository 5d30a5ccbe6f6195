// Stand-in for the old WeChat SDK's BaseReq: the request id every request carries.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
