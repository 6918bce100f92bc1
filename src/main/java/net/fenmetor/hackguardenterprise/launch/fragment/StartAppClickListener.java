/*
 * Starts the app named by the fragment's AppInfo when the start button is clicked, reading appInfo
 * and activity at click time. A null appInfo makes the click do nothing.
 */
package net.fenmetor.hackguardenterprise.launch.fragment;

import android.view.View;

import net.fenmetor.hackguardenterprise.launch.AppLauncher;

class StartAppClickListener implements View.OnClickListener {
    final ApplicationCheckResultFragment activityFragment;

    StartAppClickListener(ApplicationCheckResultFragment activityFragment) {
        this.activityFragment = activityFragment;
    }

    @Override
    public void onClick(View view) {
        if (activityFragment.appInfo != null) {
            AppLauncher.launchApp(activityFragment.activity, activityFragment.appInfo.packageName);
        }
    }
}
