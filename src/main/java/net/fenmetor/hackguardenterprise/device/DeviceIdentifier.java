/*
 * Derives a device UUID once per process and caches it in a static field, so every
 * DeviceIdentifier instance returns the same value.
 */
package net.fenmetor.hackguardenterprise.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdentifier
{
	public DeviceIdentifier() {

	}

	private static UUID uuid = null;

	public String getDeviceId(Context context) {

		if (uuid != null)
			return uuid.toString();

		if (uuid == null) {

			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			try {
				// When ANDROID_ID equals this literal, the telephony device ID is hashed instead.
				// If that is null too, a random UUID is used, which changes after a process
				// restart. A null ANDROID_ID throws NullPointerException here.
				if (androidId.equals("9774d56d682e549c")) {

					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = tm.getDeviceId();
					if (deviceId != null) {
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					} else {
						uuid = UUID.randomUUID();
					}
				}else
				{
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// uuid stays null on this path, so the next call tries again.
				return null;
			}
		}

		return uuid.toString();
	}

}
