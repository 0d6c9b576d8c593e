/*
 * Reports whether a permission is held by the calling process or this app, by comparing
 * checkCallingOrSelfPermission with PERMISSION_GRANTED; any other result gives false.
 */
package com.melrafen.check.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限处理类
 * 
 */
public class PermissionUtil {
	/**
	 * 判断权限
	 * 
	 * @param ctx
	 * @param permission
	 *            android.Manifest.permission.VIBRATE
	 * @return true，已授权
	 */
	public static boolean isPermissionAllowed(Context ctx, String permission) {

		int res = ctx.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
}
