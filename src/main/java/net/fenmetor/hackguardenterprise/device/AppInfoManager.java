/*
 * Builds AppInfo records for installed packages from PackageManager data, either as a label-sorted
 * list of non-system apps or for one package at a time. collectApps walks every installed package
 * and skips the package named by its literal. It keeps packages whose system flag matches the
 * request, sorts them with AppNameComparator and wraps them in a CopyOnWriteArrayList.
 * getCachedApps and refreshCachedApps share the static cachedApps list, while randomPackageName
 * always scans afresh. getAppInfo fills a fuller record with icon and install time, and returns
 * null on any failure.
 */
package net.fenmetor.hackguardenterprise.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenmetor.hackguardenterprise.app.model.AppInfo;
import net.fenmetor.hackguardenterprise.log.Logger;

public class AppInfoManager {
	private static final String TAG = "AppDataManager";

	/**
	 * Filled lazily by getCachedApps and replaced by refreshCachedApps; being public, it can also
	 * be read or changed directly by other classes.
	 */
	public static CopyOnWriteArrayList cachedApps;

	/**
	 * onlySystem true keeps only packages with FLAG_SYSTEM set; false keeps only those without it,
	 * which is what every caller here passes.
	 */
	private static CopyOnWriteArrayList collectApps(Context context,
			boolean onlySystem) {
		List appList = new ArrayList();

		PackageManager pkgManager = context.getPackageManager();

		List<PackageInfo> installedPackages = pkgManager
				.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			AppInfo appInfo = new AppInfo();

			appInfo.packageName = packageInfo.packageName;
			if (!appInfo.packageName.equals("com.fenmetor.hackguard")) {
				appInfo.name = packageInfo.applicationInfo.loadLabel(
						pkgManager).toString();
				appInfo.versionName = packageInfo.versionName;
				appInfo.versionCode = packageInfo.versionCode;
				// Bulk scans leave the icon null; only getAppInfo loads it.
				appInfo.icon = null;
				appInfo.apkPath = packageInfo.applicationInfo.publicSourceDir;
				appInfo.appName = new File(appInfo.apkPath).getName();

				boolean isSystem = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

				if (onlySystem == isSystem) {
					appList.add(appInfo);
				}
			}
		}

		// Sorting before the copy means every returned list is ordered case-insensitively by
		// label.
		Collections.sort(appList, new AppNameComparator());

		return new CopyOnWriteArrayList(appList);
	}

	public static AppInfo getAppInfo(Context context, String packageName) {
		try {
			PackageManager pkgManager = context.getPackageManager();

			ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(
					packageName, 0);
			PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);

			AppInfo appInfo = new AppInfo();
			appInfo.icon = null;
			appInfo.packageName = applicationInfo.packageName;
			appInfo.name = applicationInfo.loadLabel(context.getPackageManager())
					.toString();
			appInfo.versionName = packageInfo.versionName;
			appInfo.versionCode = packageInfo.versionCode;
			appInfo.apkPath = applicationInfo.publicSourceDir;
			appInfo.icon = applicationInfo.loadIcon(pkgManager);
			appInfo.lastInstall = new File(applicationInfo.sourceDir)
					.lastModified();
			appInfo.appName = new File(appInfo.apkPath).getName();
			// A file name of base.apk says nothing about the app, so the label is used instead.
			if (appInfo.appName.equals("base.apk")) {
				try {
					appInfo.appName = appInfo.name;
				} catch (Exception e) {

				}
			}

			return appInfo;

		} catch (Exception e) {
			// Any failure, such as an unknown package name, is logged and yields null, so callers
			// must check the result.
			Logger.logException(TAG, e);
		}
		return null;
	}

	public static String randomPackageName(Context context) {
		List<AppInfo> apps = collectApps(context, false);
		if (apps != null && apps.size() > 0) {
			AppInfo randomApp = apps
					.get(new Random().nextInt(apps.size()));
			return randomApp.packageName;
		}

		return null;
	}

	public static CopyOnWriteArrayList getCachedApps(Context context) {
		// An empty cache counts as missing, so a device with no non-system apps is rescanned on
		// every call.
		if (cachedApps == null || cachedApps.size() == 0) {
			cachedApps = collectApps(context, false);
		}

		return cachedApps;
	}

	public static void refreshCachedApps(Context context) {
		if (cachedApps != null) {
			// Clearing the old list empties it for any caller still holding that reference.
			cachedApps.clear();
		}
		cachedApps = collectApps(context, false);
	}

}
