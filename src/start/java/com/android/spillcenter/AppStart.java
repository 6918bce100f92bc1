/*
 * Runs one app launch under Robolectric. It starts a portal and a probe backend on loopback,
 * points StringConstants.BASE_API and MessengerConstants.BASE_URL at them, gives the device an id,
 * a network and an APK path, runs the services the Application queued, then builds the launcher
 * activity. The URLs are set before any service or screen runs, because the shown app code reads
 * BASE_API each time it builds a request. The result is the screen's visible text on stdout plus a
 * PNG of the decor view.
 */
package com.android.spillcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.spillcenter.portal.PortalServer;
import com.android.spillcenter.util.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import net.fenmetor.hackguardenterprise.backend.BackendServer;
import net.fenmetor.hackguardenterprise.messenger.MessengerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in its host, Robolectric, as Android would. The server stand-ins from
 * stubs/ run on loopback with the app's settings pointing at them; the device has an ANDROID_ID, a
 * connected network and the installed APK (the build's resource APK); the services that the app
 * starts are run; the manifest's launcher activity is created, resumed and shown. Prints the
 * screen's visible texts and writes a screenshot to target/start-screen.png.
 * Run: mvn -B -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The system properties portal.user and portal.password choose the one account the portal
        // accepts, falling back to the defaults shown.
        String user = System.getProperty("portal.user", "demo");
        String password = System.getProperty("portal.password", "demo");
        PortalServer portal = PortalServer.start(Collections.singletonMap(user, password));
        BackendServer backend = BackendServer.start();
        // Done before any service runs, so whatever it installs is in place for their first
        // request to the backend.
        backend.installTrust();
        StringConstants.BASE_API = portal.baseUrl();
        MessengerConstants.BASE_URL = backend.baseUrl();
        System.out.println("Incident portal stand-in: " + portal.baseUrl() + " (user " + user + ")");
        System.out.println("Probe backend stand-in: " + backend.baseUrl());

        // Robolectric has already created this Application and run its onCreate, so any services
        // it started are queued by now.
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        Intent started;
        // Robolectric only records startService calls, so this loop takes each recorded intent and
        // runs create and onStartCommand itself, with flags 0 and start id 1. A service started by
        // another service during the loop is picked up too, because the queue is polled until it
        // is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            System.out.println("Service started: " + service.getName());
        }

        // The launcher is found from the manifest instead of being named, so this picks whichever
        // activity has MAIN and LAUNCHER, which LoginActivity's own comment says is the login
        // screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> screen =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the window has a decor view
        // that has been laid out.
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        // Moving the main looper ahead one second lets posted work and short animations finish
        // before the texts are read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Screen: " + screen.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Sized from the decor view, which only has a non-zero size after setup made it visible;
        // NATIVE graphics mode draws real pixels into the bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target", "start-screen.png");
        // Creates target if it is missing; the return value is ignored, since it is false when the
        // directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        backend.stop();
        portal.stop();
    }

    /** What a device has and Robolectric lacks: an id, a connected network, the installed APK. */
    private static void setUpDevice(Application app) throws Exception {
        // A fixed value gives every run the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0e7d93b24f68");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Registers a connected Wi-Fi network so connectivity checks find one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // The shadow network infos carry no type name, so each one gets "WIFI" or "MOBILE" by its
        // type, and getTypeName returns a name.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        Properties config = new Properties();
        // The test config on the classpath names the build's resource APK; pointing sourceDir and
        // publicSourceDir at it makes the app look as if it were installed from that file.
        try (InputStream in = AppStart.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            // If the resource is missing the stream is null and load throws, which fails the run
            // before launch.
            config.load(in);
        }
        app.getApplicationInfo().sourceDir = config.getProperty("android_resource_apk");
        app.getApplicationInfo().publicSourceDir = config.getProperty("android_resource_apk");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree, since isShown is also false for every
        // descendant of a hidden view.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks depth-first in child order, so the output follows the layout's structure.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
