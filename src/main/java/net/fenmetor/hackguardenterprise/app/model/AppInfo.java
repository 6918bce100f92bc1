/*
 * Holds one installed app's descriptive fields. It sorts by package name, ignoring case, and can
 * write itself to the debug log or to a flat JSON object with upper-case keys.
 */
package net.fenmetor.hackguardenterprise.app.model;

import android.graphics.drawable.Drawable;

import net.fenmetor.hackguardenterprise.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Comparable {
	public Drawable icon;
	public String name = "";
	public String packageName = "";
	public String versionName = "";
	public int   versionCode= 0;
	public String apkPath = "";
	public long lastInstall = 0;
	public String appName = "";
	
		@Override
		public int compareTo(Object o) {
			// The cast means comparing with anything but an AppInfo throws ClassCastException.
			return compareByPackageName((AppInfo)o);
		}

		public int compareByPackageName(AppInfo other) {
			// Case is ignored, so "com.alpha" sorts before "com.Beta".
			return this.packageName.compareToIgnoreCase(other.packageName);
		}
		


			public void logSummary() {
				Logger.debug(this.name, "" + this.name + "\t"
					+ packageName + "\t" + this.versionName + "\t"
					+ this.versionCode);
			}

			public JSONObject getAppInfoJson(){
				JSONObject json = new JSONObject();
				try {
					json.put("NAME",this.name);
					json.put("PACKAGENAME",this.packageName);
					json.put("VERSIONNAME",this.versionName);
					json.put("APP_VERSION",Integer.toString(this.versionCode));
					// Only the icon's hash code is stored, not the image, and icon must be set
					// before this call because it is dereferenced here.
					json.put("ICON",Integer.toString(this.icon.hashCode()));
					json.put("APKDIR",this.apkPath);
					json.put("APP_NAME",this.appName);
					json.put("LAST_INSTALL",this.lastInstall);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json;
			}

		}
