// Stand-in for the WeChat SDK class of the same name: only what the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 success, -1 failure, -2 cancelled by the user. */
	public int errCode;

	/** 5 is a payment response. */
	public abstract int getType();
}
