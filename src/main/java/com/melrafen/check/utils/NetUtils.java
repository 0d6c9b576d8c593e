/*
 * Asks AndroidTools whether an active network is connected.
 */
package com.melrafen.check.utils;

import android.content.Context;

public class NetUtils {

	/** 是否有可用的网络连接 */
	public static boolean CheckNetwork(Context context) {
		return AndroidTools.chenckNetworkState(context);
	}
}
