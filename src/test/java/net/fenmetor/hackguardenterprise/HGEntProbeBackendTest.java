/*
 * Runs the HGEntProbe integrity probe through its HGEntProbeMainActivity service under
 * Robolectric, with a BackendServer started per test. It checks what reaches the server and what
 * persists in preferences and AppDatabase. setUp clears the singletons, points
 * MessengerConstants.BASE_URL at the server, gives the device an ANDROID_ID and a connected Wi-Fi
 * network, and installs a zip of the app's resources and compiled classes as the APK.
 * restartProcess and restartWith mimic a new process: they stop the probe and clear the singletons
 * while keeping preferences and the database, and restartWith first swaps in a changed APK. await
 * pumps the main looper until saved values or server records show the result.
 */
package net.fenmetor.hackguardenterprise;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.JsonObject;

import net.fenmetor.hackguardenterprise.backend.BackendServer;
import net.fenmetor.hackguardenterprise.database.AppDatabase;
import net.fenmetor.hackguardenterprise.messenger.MessengerConstants;
import net.fenmetor.hackguardenterprise.messenger.MessengerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The probe started as the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HGEntProbeBackendTest {
    /**
     * The entry name of the probe's own class. The first check's baseline must contain it, and the
     * tamper test replaces its bytes to cause a checksum mismatch.
     */
    private static final String CLASS_ENTRY = "net/fenmetor/hackguardenterprise/HGEntProbe.class";
    /**
     * A name the built zip never contains, so adding it must be reported as a new file.
     */
    private static final String ADDED_ENTRY = "lib/x86_64/libinjected.so";

    private BackendServer server;
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // Clears singletons left behind by an earlier test in the same JVM before any app code
        // runs.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // Done before the service runs, because the probe connects to the server as soon as it
        // starts.
        server.installTrust();
        MessengerConstants.BASE_URL = server.baseUrl();
        // The host's part of the device: an ANDROID_ID, a connected network, the installed APK.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1e7b3d5a60");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The probe needs a connected network and sends network details as part of the device
        // info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // NetworkInfo objects get the type names a device would report, WIFI or MOBILE, set by
        // reflection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Built fresh for each test in the cache dir; tamper tests build their variants from this
        // file.
        apk = new File(app.getCacheDir(), "base.apk");
        buildApk(apk);
        install(apk);
    }

    @After
    public void tearDown() {
        // The probe stops before the server, so no delayed check runs against a server that is
        // gone.
        stopProbe();
        server.stop();
        resetSingletons();
    }

    /** The app's service starts the probe: handshake saved, first check saves its baseline. */
    @Test
    public void appStartHandshakesAndSavesBaseline() throws Exception {
        // App startup already queued this service start, so running that intent follows the app's
        // own path.
        runService(shadowOf(app).getNextStartedService());
        String session = awaitSession();
        assertEquals(Collections.singletonList(session), server.sessions());
        // The IV and the encryption key are saved as part of the handshake. awaitSession uses the
        // key's presence to know a session exists.
        assertFalse(prefs().getString("HGEntProbeIV", "").isEmpty());
        assertEquals(24, prefs().getString("HGEntProbeEncrypt", "").length());
        assertEquals("Android", server.deviceInfo(session).get("OS").getAsString());
        // The first check stores per-entry checksums keyed by entry name. Nothing has changed yet,
        // so no event is sent.
        assertTrue(checksumBaseline().has(CLASS_ENTRY));
        assertTrue(server.events().isEmpty());
        // The check's database queries close their cursors.
        assertFalse(ShadowCloseGuard.getErrors().toString().contains("Cursor"));
    }

    /** A later start pings and updates with the saved session; an unknown one handshakes again. */
    @Test
    public void savedSessionPingsAndUpdatesUnknownSessionHandshakes() throws Exception {
        // An explicit intent is enough: runService calls onHandleIntent directly.
        runService(new Intent(app, HGEntProbeMainActivity.class));
        String first = awaitSession();
        long handshakeLaunch = server.deviceInfo(first).get("LAST_LAUNCH").getAsLong();
        // The short pause lets the update's LAST_LAUNCH be strictly larger than the one from the
        // handshake.
        Thread.sleep(5);

        // With the session still in preferences, the new process pings the server and re-sends
        // device info instead of handshaking.
        restartProcess();
        assertEquals(Collections.singletonList(first), server.pings());
        JsonObject update = server.deviceInfo(first);
        assertTrue(update.get("LAST_LAUNCH").getAsLong() > handshakeLaunch);
        assertEquals(app.getPackageName(), update.get("PACKAGENAME").getAsString());

        // The server now rejects the saved session, so the next start must handshake again and
        // store a new session that the server knows. The ping count stays at one.
        server.forgetSessions();
        restartProcess();
        await(() -> !first.equals(session()) && server.sessions().contains(session()));
        assertEquals(1, server.pings().size());
    }

    /** A changed and an added APK entry are reported; with the backend down they wait in WORKER_EVENTS. */
    @Test
    public void tamperedApkIsReportedAndQueuedWhileBackendDown() throws Exception {
        runService(new Intent(app, HGEntProbeMainActivity.class));
        awaitSession();

        // Maps entry names to replacement bytes. Each restartWith starts again from the original
        // base.apk, so this map must hold every change that should be present.
        Map<String, byte[]> tamper = new HashMap<>();
        tamper.put(CLASS_ENTRY, new byte[] {1, 2, 3});
        tamper.put(ADDED_ENTRY, new byte[] {0x7f, 'E', 'L', 'F'});
        restartWith(tamper);
        List<JsonObject> events = server.events();
        // Exactly two events. CheckSum's PREVIOUSVALUE names the entry, with the JSON "\/" escape
        // turned back into "/" before comparing, and FileAdded's PREVIOUSVALUE is the new entry's
        // name.
        assertEquals(2, events.size());
        assertTrue(events.stream().anyMatch(e -> type(e).equals("CheckSum")
                && e.get("PREVIOUSVALUE").getAsString().replace("\\/", "/").contains(CLASS_ENTRY)));
        assertTrue(events.stream().anyMatch(e -> type(e).equals("FileAdded")
                && e.get("PREVIOUSVALUE").getAsString().equals(ADDED_ENTRY)));

        // The server refuses events while down. The class bytes change again so that a new
        // CheckSum difference comes up, and the event must stay in WORKER_EVENTS instead of
        // reaching the server.
        server.down();
        tamper.put(CLASS_ENTRY, new byte[] {4, 5, 6});
        restartWith(tamper);
        assertEquals(2, server.events().size());
        String queued = AppDatabase.getInstance(app).rawQueryJson("SELECT DETAILS FROM WORKER_EVENTS").toString();
        assertTrue(queued.contains("CheckSum"));

        // With the server back and the APK unchanged since the last run, the restart sends the
        // queued CheckSum as event three and empties WORKER_EVENTS, so no new difference is
        // raised.
        server.up();
        restartWith(tamper);
        assertEquals(3, server.events().size());
        assertEquals("CheckSum", type(server.events().get(2)));
        assertEquals(0, AppDatabase.getInstance(app).rawQueryJson("SELECT DETAILS FROM WORKER_EVENTS").length());
    }

    /** References set by call and by a dropped cookie file are stored and sent once. */
    @Test
    public void referencesAreStoredAndSentOnce() throws Exception {
        runService(new Intent(app, HGEntProbeMainActivity.class));
        awaitSession();
        HGEntProbe probe = HGEntProbe.getInstance();
        probe.FenmeTorSetDeviceAndUserReference("user-17", "device-42");
        // The repeated call with the same references adds no event: only the first one is sent.
        probe.FenmeTorSetDeviceAndUserReference("user-17", "device-42");
        assertEquals(1, server.events().size());
        JsonObject event = server.events().get(0);
        assertEquals("InterfaceCookie", type(event));
        assertTrue(event.get("NEWVALUE").getAsString()
                .contains("{\"userref\":\"user-17\",\"deviceref\":\"device-42\"}"));

        File cookie = new File(app.getFilesDir(), ".hgcookie.json");
        Files.write(cookie.toPath(), "{\"hgrefs\":{\"userref\":\"user-18\"}}".getBytes("UTF-8"));
        // Robolectric's FileObserver reports no CLOSE_WRITE: deliver it as the OS would.
        HGEntProbe.cookieObserver.onEvent(FileObserver.CLOSE_WRITE, ".hgcookie.json");
        // The probe consumes the cookie file by deleting it, sends the new user reference and
        // stores it in WORKER_DATA.
        assertFalse(cookie.exists());
        assertEquals(2, server.events().size());
        assertTrue(server.events().get(1).get("NEWVALUE").getAsString().contains("user-18"));
        assertTrue(AppDatabase.getInstance(app).rawQueryJson("SELECT DATA FROM WORKER_DATA").toString()
                .contains("user-18"));
    }

    /** The demo alert reaches workeralert. */
    @Test
    public void demoAlertIsSent() throws Exception {
        runService(new Intent(app, HGEntProbeMainActivity.class));
        awaitSession();
        // The demo alert is the first and only event the server receives here.
        HGEntProbe.getInstance().sendDemoAlert();
        assertEquals("DEMO", type(server.events().get(0)));
    }

    /** Stop removes the delayed check; start works again. */
    @Test
    public void stopRemovesCheckAndStartWorksAgain() throws Exception {
        runService(new Intent(app, HGEntProbeMainActivity.class));
        String session = awaitSession();
        HGEntProbe.getInstance().stop();
        // The probe is stopped, then a full second passes on the main looper. No CHECK SYSTEM log
        // means the delayed check posted at start was removed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowLog.getLogsForTag("CHECK SYSTEM").isEmpty());

        // Started as Android starts it: on the service's worker thread, whose looper quits once
        // the intent is handled.
        ServiceController<HGEntProbeMainActivity> service = Robolectric.buildService(
                HGEntProbeMainActivity.class, new Intent(app, HGEntProbeMainActivity.class)).create().startCommand(0, 1);
        // The service stops itself once it has handled the intent.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The restart reused the saved session: one ping, no second handshake.
        assertEquals(Collections.singletonList(session), server.pings());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Exactly one check ran on the main looper after start, even though the service's worker
        // looper had already quit.
        assertEquals(1, ShadowLog.getLogsForTag("CHECK SYSTEM").size());
        // The APK is unchanged, so the check reports nothing.
        assertTrue(server.events().isEmpty());
    }

    /**
     * Creates the service, then calls onHandleIntent on the test thread instead of a worker
     * thread. Tests then wait for the results with await.
     */
    private void runService(Intent intent) {
        HGEntProbeMainActivity service =
                Robolectric.buildService(HGEntProbeMainActivity.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    /** A new process: the singletons go, preferences and the database stay. */
    private void restartProcess() {
        // The old instance and its cookie observer must be stopped before the singletons are
        // cleared, or they would keep running beside the new instance.
        stopProbe();
        resetSingletons();
        runService(new Intent(app, HGEntProbeMainActivity.class));
    }

    private void restartWith(Map<String, byte[]> changes) throws Exception {
        // nanoTime gives each call a new file, while base.apk stays untouched as the source of
        // every variant.
        File changed = new File(app.getCacheDir(), "changed" + System.nanoTime() + ".apk");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries being replaced are skipped here and written after the loop, so each name
                // appears once in the zip.
                if (!changes.containsKey(e.getName())) {
                    copy(out, e.getName(), in);
                }
            }
            for (Map.Entry<String, byte[]> change : changes.entrySet()) {
                out.putNextEntry(new ZipEntry(change.getKey()));
                out.write(change.getValue());
            }
        }
        install(changed);
        restartProcess();
    }

    private void stopProbe() {
        HGEntProbe.getInstance().stop();
        // The observer can be null when no probe was ever started in this process.
        if (HGEntProbe.cookieObserver != null) {
            HGEntProbe.cookieObserver.stopWatching();
        }
    }

    private static void resetSingletons() {
        // The field is read directly so that no database is created just to close it.
        // getInstance(null) is called only when an instance already exists.
        if (ReflectionHelpers.getStaticField(AppDatabase.class, "instance") != null) {
            AppDatabase.getInstance(null).close();
        }
        // With the static "instance" fields set to null, the next getInstance call builds fresh
        // objects, as in a new process.
        for (Class<?> c : new Class<?>[] {HGEntProbe.class, MessengerManager.class, AppDatabase.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** An APK-like zip of the built app: its resources and its own compiled classes. */
    private static void buildApk(File target) throws Exception {
        // This properties file on the test classpath names the resource APK the build made for
        // unit tests, found under "android_resource_apk".
        Properties config = new Properties();
        try (InputStream in = HGEntProbeBackendTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // Climbs from .../net/fenmetor/hackguardenterprise/HGEntProbe.class through
        // hackguardenterprise, fenmetor and net to the classes root, four levels up.
        Path classes = Paths.get(HGEntProbeBackendTest.class.getClassLoader()
                .getResource(CLASS_ENTRY).toURI()).getParent().getParent().getParent().getParent();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
             ZipInputStream res = new ZipInputStream(new FileInputStream(config.getProperty("android_resource_apk")))) {
            for (ZipEntry e; (e = res.getNextEntry()) != null; ) {
                copy(out, e.getName(), res);
            }
            List<Path> files;
            // Only the probe's package is added. relativize yields names like
            // "net/fenmetor/hackguardenterprise/HGEntProbe.class", matching CLASS_ENTRY.
            try (Stream<Path> walk = Files.walk(classes.resolve("net/fenmetor/hackguardenterprise"))) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path file : files) {
                try (InputStream in = Files.newInputStream(file)) {
                    copy(out, classes.relativize(file).toString(), in);
                }
            }
        }
    }

    private static void copy(ZipOutputStream out, String name, InputStream in) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at the end of the stream or current zip entry, 8 KB at a
        // time.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private void install(File file) {
        // Both paths are set, so whichever one the probe reads names this file.
        app.getApplicationInfo().sourceDir = file.getPath();
        app.getApplicationInfo().publicSourceDir = file.getPath();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String session() {
        return prefs().getString("HGEntProbeSessionId", "");
    }

    private String awaitSession() throws InterruptedException {
        // The key is stored once a handshake completes, so the session id read afterwards is the
        // current one.
        await(() -> !prefs().getString("HGEntProbeEncrypt", "").isEmpty());
        return session();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 polls, 25 ms apart, for about 10 seconds, running main-looper work between
        // them. The final assert fails the test if the condition is still false.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private JSONObject checksumBaseline() throws Exception {
        // Reads the DATA of the first WORKER_DATA row whose workertype is "checksum": a JSON
        // object keyed by entry name.
        return new JSONObject(AppDatabase.getInstance(app).queryJson("WORKER_DATA", new String[] {"DATA"},
                "workertype = ?", new String[] {"checksum"}, null, null, null, null).getJSONObject(0).getString("DATA"));
    }

    private static String type(JsonObject event) {
        return event.get("TYPE").getAsString();
    }
}
