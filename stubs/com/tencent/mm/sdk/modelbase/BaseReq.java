// Stand-in for the WeChat SDK class of the same name: only what the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
