// Stand-in for the WeChat app and SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no
// WeChat here: registerApp does nothing, and handleIntent only passes on a response that the
// Intent itself carries (int extras "wx_resp_type" and "wx_resp_errcode"). It never reports a
// payment on its own.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String EXTRA_RESP_TYPE = "wx_resp_type";
	public static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)
						|| !intent.hasExtra(EXTRA_RESP_ERRCODE))
					return false;
				final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
