package net.fenmetor.hackguardenterprise.launch;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class AppLauncher {

    public static void launchApp(FragmentActivity activity, String packageName) {
        // Does nothing for a null activity, for a null or empty package name, or for a package
        // that is not installed or has no launch activity.
        if (activity != null && !TextUtils.isEmpty(packageName)) {
            Intent startIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (startIntent == null) {
                return;
            }
            // NEW_TASK starts the target app in its own task instead of on top of this activity's
            // task.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(startIntent);
        }
    }

}
