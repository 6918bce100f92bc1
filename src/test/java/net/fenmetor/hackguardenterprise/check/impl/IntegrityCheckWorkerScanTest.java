/*
 * Builds a small APK in the cache directory, points the application's publicSourceDir at it, and
 * compares the maps from IntegrityCheckWorker.scanEnvironment and FileHashScanner.scanEnvironment.
 * Both maps key entry names to lower-case hex SHA-256 strings. The worker's map must hold only the
 * KEPT entries, while the scanner's map holds every entry, including empty and directory entries,
 * plus the app's assets. Kept entries must carry the same hash in both maps, so the two scans
 * agree wherever they overlap.
 */
package net.fenmetor.hackguardenterprise.check.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckWorkerScanTest {
    /**
     * Each entry's content is its own name in UTF-8, so its expected hash can be computed from the
     * name alone.
     */
    private static final String[] KEPT = {"classes.dex", "lib/arm64-v8a/libprobe.so", "LICENSE"};
    /**
     * These entries mix upper- and lower-case extensions, META-INF signing files, names without an
     * extension and a trailing-slash directory. The test asserts only that the worker drops them
     * all, not which rule drops each one.
     */
    private static final String[] IGNORED = {"res/drawable/Icon.PNG", "res/layout/main.xml",
            "resources.arsc", "META-INF/MANIFEST.MF", "META-INF/CERT.RSA", "META-INF/CERT.SF",
            "assets/notes.txt", "docs/README.md", "assets/readme", "proguard.conf", "assets/dir/"};

    /** The worker's scan hashes APK entries but skips the ignored kinds; the plain scanner keeps all. */
    @Test
    public void scanSkipsIgnoredEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "scan.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : KEPT) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
            }
            for (String name : IGNORED) {
                // No write follows, so each of these entries holds zero bytes.
                zip.putNextEntry(new ZipEntry(name));
            }
        }
        // The test relies on both scans reading the APK through this field, so it must be set
        // before either call.
        app.getApplicationInfo().publicSourceDir = apk.getPath();

        HashMap scan = IntegrityCheckWorker.scanEnvironment(app);
        HashMap all = FileHashScanner.scanEnvironment(app);
        for (String name : KEPT) {
            assertEquals(sha256(name.getBytes("UTF-8")), scan.get(name));
            assertEquals(scan.get(name), all.get(name));
        }
        for (String name : IGNORED) {
            assertFalse(name, scan.containsKey(name));
            assertTrue(name, all.containsKey(name));
        }
        // The trailing-slash name is a directory entry with no data, so its hash is that of empty
        // input.
        assertEquals(sha256(new byte[0]), all.get("assets/dir/"));
        // Assets are hashed from the APK under keys that start with "/".
        try (InputStream asset = app.getAssets().open("images/clock_font.png")) {
            assertEquals(sha256(asset.readAllBytes()), all.get("/images/clock_font.png"));
        }
    }

    /**
     * Formats each digest byte as two lower-case hex digits ("%02x"), so byte 0x0a becomes "0a"
     * and a 32-byte digest gives 64 characters, matching the strings the scanners return.
     */
    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
