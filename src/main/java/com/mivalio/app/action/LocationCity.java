package com.mivalio.app.action;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the current province, city and area from the last known location and broadcasts them
 * as "cn.abel.action.broadcast" (extras pro, city, area). Nothing is sent when no province is
 * found.
 */
public class LocationCity {

	public void location(Context context) {
		final Context ctx = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LocationManager lm = (LocationManager) ctx
							.getSystemService(Context.LOCATION_SERVICE);
					Location loc = null;
					for (String provider : lm.getProviders(true)) {
						loc = lm.getLastKnownLocation(provider);
						if (loc != null)
							break;
					}
					if (loc == null)
						return;
					List<Address> list = new Geocoder(ctx, Locale.CHINA)
							.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
					if (list == null || list.isEmpty())
						return;
					Address addr = list.get(0);
					if (TextUtils.isEmpty(addr.getAdminArea()))
						return;
					Intent intent = new Intent("cn.abel.action.broadcast");
					intent.putExtra("pro", addr.getAdminArea());
					intent.putExtra("city", addr.getLocality());
					intent.putExtra("area", addr.getSubLocality());
					ctx.sendBroadcast(intent);
				} catch (Exception e) {
					// 包括没有定位权限时的SecurityException：不发广播
				}
			}
		}).start();
	}
}
