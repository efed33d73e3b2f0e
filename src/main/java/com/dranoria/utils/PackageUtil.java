/*
 * Helpers over PackageManager: one checks whether a package name is installed, the other reads the
 * current app's label text. Errors are reported through the static LogUtil, so they follow
 * whatever mode it was given.
 */
package com.dranoria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {

	private static final String TAG = "PackageUtil";

	/**
	 * Returns false for null arguments, a missing manager or list, or when no entry's packageName
	 * matches exactly. The scan is linear over all installed packages.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (context == null || packageName == null) {
			LogUtil.e(TAG, "isInstalled: parameters error!");
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			LogUtil.e(TAG, "isInstalled: getPackageManager error!");
			return false;
		}
		List<PackageInfo> installedList = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (installedList == null) {
			LogUtil.e(TAG, "isInstalled: getInstalledPackages error!");
			return false;
		}
		for (PackageInfo item : installedList) {
			if (item.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the label resource id and reads it as a string; returns null only after
	 * NameNotFoundException.
	 */
	public static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
