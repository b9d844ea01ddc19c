/* Stand-in for the Baidu map SDK (a map/location service, not to be had here). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context ctx) {
	}
}
