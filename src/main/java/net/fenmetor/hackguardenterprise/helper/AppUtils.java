/*
 * Static helpers for the app's own package: flattening a JSON object into a map, reading a
 * manifest meta-data string, and checking whether any line of ps output mentions the package name.
 */
package net.fenmetor.hackguardenterprise.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    public static HashMap toStringMap(JSONObject jsonObject) throws JSONException {
        HashMap map = new HashMap();
        Iterator iterator = jsonObject.keys();
        String key = null;
        String value = null;

        while (iterator.hasNext()) {
            key = (String) iterator.next();
            // Each value must be a string; a number or nested object makes the cast throw
            // ClassCastException, which is not caught here.
            value = (String) jsonObject.get(key);
            map.put(key, value);
        }

        return map;
    }

    public static String getProbeAppId(Context context)
    {
        Bundle b = getMetaData(context);
        String result = "";
        if (b!=null)
        {
            // Yields null when the bundle lacks the key, and "" only when there is no meta-data
            // bundle at all.
            result = b.getString("HGEntProbeAppIdValue");
        }

        return result;
    }

    private static Bundle getMetaData(Context context)
    {
        Bundle b= null;
        try {

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            b = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static boolean isAppRunning(Context context) {
        Process process = null;
        try {

            String packageName = context.getPackageName();
            process = Runtime.getRuntime().exec("/system/bin/ps");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                // A plain substring test, so any process line containing the package name counts,
                // for example one with a ":remote" suffix.
                if (line.contains(packageName)) {
                    return true;
                }
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends ps and closes its pipes, also when a matching line returns early.
            if (process != null) {
                process.destroy();
            }
        }

        // Also reached when ps cannot be started and exec throws IOException.
        return false;
    }
}
