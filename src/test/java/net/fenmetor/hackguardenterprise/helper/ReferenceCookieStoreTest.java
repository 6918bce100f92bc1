/*
 * Exercises ReferenceCookieStore against the singleton AppDatabase and a ".hgcookie.json" file in
 * the app's files directory. createCookie returns JSON whose "hgrefs" object holds userref and
 * deviceref, cuts the user reference to 124 characters, and writes one WORKER_DATA row per cookie
 * it accepts. readCookie must return null for a file that is not valid JSON or lacks the expected
 * shape.
 */
package net.fenmetor.hackguardenterprise.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import net.fenmetor.hackguardenterprise.database.AppDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReferenceCookieStoreTest {

    /**
     * Runs before and after each test so every test gets a fresh database. It closes the cached
     * instance and clears the private static "instance" field by reflection. getInstance(null) is
     * reached only after the check shows an instance exists.
     */
    @Before
    @After
    public void resetDatabase() {
        if (ReflectionHelpers.getStaticField(AppDatabase.class, "instance") != null) {
            AppDatabase.getInstance(null).close();
            ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        }
    }

    /** References are cut to 124 characters, kept once, and a malformed cookie file is consumed. */
    @Test
    public void referencesAreCutStoredOnceAndBadFilesConsumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReferenceCookieStore store = new ReferenceCookieStore(app);
        char[] longRef = new char[130];
        Arrays.fill(longRef, 'u');
        String user = new String(longRef);
        // With 130 'u' characters, the stored reference is expected to be the first 124.
        String cut = user.substring(0, 124);

        JSONObject refs = store.createCookie("dev-1", user).getJSONObject("hgrefs");
        assertEquals(cut, refs.getString("userref"));
        assertEquals("dev-1", refs.getString("deviceref"));
        assertNull(store.createCookie("dev-1", user));
        assertNull(store.createCookie(null, cut));
        assertEquals("dev-2", store.createCookie("dev-2", null).getJSONObject("hgrefs").getString("deviceref"));
        // Two rows remain, for dev-1 and dev-2, so the refused calls wrote nothing.
        assertEquals(2, AppDatabase.getInstance(app).rawQueryJson("SELECT DATA FROM WORKER_DATA").length());

        File cookie = new File(app.getFilesDir(), ".hgcookie.json");
        // Truncated JSON: readCookie must return null and delete the file.
        Files.write(cookie.toPath(), "{\"hgrefs\":".getBytes("UTF-8"));
        assertNull(store.readCookie());
        assertFalse(cookie.exists());
        // Well-formed JSON without "hgrefs" also gives null, and reading a second time gives null
        // as well.
        Files.write(cookie.toPath(), "{\"refs\":{\"userref\":\"u-9\"}}".getBytes("UTF-8"));
        assertNull(store.readCookie());
        assertNull(store.readCookie());
    }
}
