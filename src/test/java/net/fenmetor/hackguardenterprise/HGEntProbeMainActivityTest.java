/*
 * Checks how the probe service is wired into the Spill Center application. App start must queue
 * HGEntProbeMainActivity exactly once, running it with no reachable backend must still start the
 * probe and create its cookie observer without ERROR logs, and the crash handler the service
 * installs must pass exceptions on to the handler it replaced. tearDown stops the probe singleton
 * and restores the default handler captured when the test instance was created.
 */
package net.fenmetor.hackguardenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.spillcenter.SpillCenterApp;

import net.fenmetor.hackguardenterprise.messenger.MessengerConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HGEntProbeMainActivityTest {

    /**
     * Captured when the test instance is created, before any test or service replaces it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        HGEntProbe.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The app starts the probe service once; run as Android would, it starts the probe. */
    @Test
    public void appStartsProbeServiceThatStartsProbe() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpillCenterApp);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HGEntProbeMainActivity.class.getName(), intent.getComponent().getClassName());
        // A second start is not queued: the probe service is started once.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // Robolectric's networks lack the type name a device gives them.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(ni, "mTypeName",
                    ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // The installed APK the check hashes: a small zip stands in for it.
        File apk = new File(app.getCacheDir(), "base.apk");
        // One small classes.dex entry gives the check an APK it can hash.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] { 1, 2, 3 });
        }
        app.getApplicationInfo().publicSourceDir = apk.getPath();
        // No backend listens here: the probe must still start and not crash.
        MessengerConstants.BASE_URL = "https://127.0.0.1:1/";
        // Cleared first, so the assertNotNull below proves that this run created the observer.
        HGEntProbe.cookieObserver = null;
        HGEntProbeMainActivity service =
                Robolectric.buildService(HGEntProbeMainActivity.class, intent).create().get();
        service.onHandleIntent(intent);
        // A failed backend connection must not produce ERROR-tagged logs.
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
        assertNotNull(HGEntProbe.cookieObserver);
    }

    /** An uncaught exception still reaches the handler the service replaced, which ends the process. */
    @Test
    public void crashReachesReplacedHandler() {
        Throwable[] seen = new Throwable[1];
        // A recording handler takes the place of the one that would end the process; the service
        // created next wraps it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen[0] = ex);
        Robolectric.buildService(HGEntProbeMainActivity.class).create();
        RuntimeException crash = new RuntimeException("crash");
        // Calls the service's handler directly. seen[0] holding the same exception shows it was
        // passed on to the handler it replaced.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, seen[0]);
    }
}
