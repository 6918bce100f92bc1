/*
 * Orders AppInfo records by their name field, ignoring case, for sorting the app list; a null name
 * throws NullPointerException.
 */
package net.fenmetor.hackguardenterprise.device;

import java.util.Comparator;

import net.fenmetor.hackguardenterprise.app.model.AppInfo;

class AppNameComparator implements Comparator<AppInfo> {
	public int compareByName(AppInfo app1, AppInfo app2) {
		return app1.name.compareToIgnoreCase(app2.name);
	}

	@Override
	public int compare(AppInfo first, AppInfo second) {
		return compareByName(first, second);
	}

}
