/*
 * Runs before any activity: it sets up SharedPref with the application context, then asks for the
 * probe service to start.
 */
package com.android.spillcenter;

import android.app.Application;
import android.content.Intent;

import com.android.spillcenter.util.SharedPref;

import net.fenmetor.hackguardenterprise.HGEntProbeMainActivity;

/**
 * Sets up what every screen reads before any screen starts: SharedPref with the application
 * context, and the security probe service, started once with the app.
 */
public class SpillCenterApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any screen runs, because SharedPref.read and write use the static
        // preferences set up here.
        SharedPref.init(getApplicationContext());
        startService(new Intent(this, HGEntProbeMainActivity.class));
    }
}
