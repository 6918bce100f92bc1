/*
 * Tests the photo upload flow end to end against the in-process portal. setUp creates two
 * accounts, logs ann in through the real NetworkInterface, stores her token, reports one incident
 * and writes a 1600x1200 PNG into Pictures before building MainActivity. Each test opens the
 * picker from a different place, lets pickAndWait choose the PNG and pass the result back to
 * MainActivity, then checks the toast and what the portal stored. The tests read incident index 0
 * as the setUp incident and index 1 as the next one reported.
 */
package com.android.spillcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spillcenter.POJOs.NetworkPOJOs.IncidentReport;
import com.android.spillcenter.POJOs.NetworkPOJOs.UserLogin;
import com.android.spillcenter.network.NetworkInterface;
import com.android.spillcenter.portal.PortalServer;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** A photo picked from the device's storage is scaled, encoded and posted to an incident. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private PortalServer portal;
    private MainActivity main;
    private NetworkInterface api;
    /**
     * Id of ann's incident from setUp; every upload that should succeed goes to it.
     */
    private String incidentId;

    @Before
    public void setUp() throws Exception {
        Map<String, String> accounts = new HashMap<>();
        accounts.put("ann", "pw");
        accounts.put("bob", "pw2");
        portal = PortalServer.start(accounts);
        // Set before MainActivity is built, so the app's own requests reach this portal as well.
        StringConstants.BASE_API = portal.baseUrl();
        api = new Retrofit.Builder().baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create()).build().create(NetworkInterface.class);
        String token = login("ann", "pw");
        // SharedPref already works here because Robolectric created the app, whose onCreate set it
        // up.
        SharedPref.write("TOKEN", token);
        incidentId = report(token);
        // A 1600x1200 photo on the device's storage, larger than the 512x512 the app asks for.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "spill.png");
        png.getParentFile().mkdirs();
        // An all-black image; only its size matters to the assertions.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void photoFromSuccessScreenIsUploaded() throws Exception {
        // The drawer's hamburger shows the icon's glyph, not its name.
        String hamburger = ((TextView) main.findViewById(R.id.hamburger_icon)).getText().toString();
        // An icon name left unconverted would still contain "{", so its absence shows the glyph
        // was put in its place.
        assertFalse(hamburger, hamburger.contains("{"));

        // Calls the host method directly, as MainFragment does after a successful report, to reach
        // the success screen for the setUp incident.
        main.incidentReportData(incidentId);
        idle();
        main.findViewById(R.id.photo_button).performClick();
        assertEquals("Uploaded Photo", pickAndWait());
        byte[] sent = portal.incidents().get(0).photos.get(0);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent));
        // Scaling 1600x1200 to fit 512x512 keeps the 4:3 ratio: 1600 / 512 = 3.125, and 1200 /
        // 3.125 = 384.
        assertEquals(512, image.getWidth());
        assertEquals(384, image.getHeight());
    }

    @Test
    public void photoFromSwipedHistoryRow() throws Exception {
        // History loads asynchronously, so the row is polled up to 200 times at 25 ms, about 5 s,
        // with the looper idled each round.
        main.findViewById(R.id.history_icon).performClick();
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            Thread.sleep(25);
            idle();
            row = main.findViewById(R.id.swipeRevealLayout);
        }
        // Swipe the row to the left, then tap the revealed menu at the row's right end.
        int x = row.getWidth() - 10;
        touch(row, MotionEvent.ACTION_DOWN, x);
        for (int i = 1; i <= 8; i++) {
            touch(row, MotionEvent.ACTION_MOVE, x - i * x / 8);
        }
        touch(row, MotionEvent.ACTION_UP, 0);
        idle();
        // A down and an up at the same x make a tap, which lands on the menu the swipe uncovered.
        touch(row, MotionEvent.ACTION_DOWN, x);
        touch(row, MotionEvent.ACTION_UP, x);
        idle();
        assertEquals("Uploaded Photo", pickAndWait());
        // Exactly one photo on ann's incident shows that the tap on the history row uploaded to
        // it.
        assertEquals(1, portal.incidents().get(0).photos.size());

        // The portal refuses a photo for an incident it does not know, or for another user's.
        for (String other : new String[]{"999999", report(login("bob", "pw2"))}) {
            // Cleared so that pickAndWait waits for this upload's toast and does not return the
            // previous one.
            ShadowToast.reset();
            main.uploadPhoto(other);
            assertEquals("Photo Upload Failed", pickAndWait());
        }
        // Bob's incident got no photo even though ann's session tried to post one to it.
        assertEquals(0, portal.incidents().get(1).photos.size());
    }

    @Test
    public void failedUploadIsShown() throws Exception {
        // A server that answers with an error status and no body, then no server at all.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        broken.start();
        // Set after setUp's login and report, so only the uploads below are sent to the broken
        // server.
        StringConstants.BASE_API = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        main.uploadPhoto(incidentId);
        assertEquals("Photo Upload Failed", pickAndWait());

        // Once the server is stopped its port refuses connections, which gives a transport failure
        // instead of an error status.
        broken.stop(0);
        ShadowToast.reset();
        main.uploadPhoto(incidentId);
        assertEquals("Photo Upload Failed", pickAndWait());
        // Neither failed attempt reached the portal, so ann's incident still has no photo.
        assertEquals(0, portal.incidents().get(0).photos.size());
    }

    private String login(String user, String password) throws Exception {
        // The blocking execute lets the test thread have the token before it goes on; "en-US" is
        // the language code sent.
        return new JSONObject(api.loginUser(new UserLogin(user, password, "en-US"))
                .execute().body().string()).getString("token");
    }

    private String report(String token) throws Exception {
        // Sends a test-mode report at fixed coordinates and returns the incidentId the portal
        // gives back.
        return new JSONObject(api.reportIncident(new IncidentReport(token, "52.37", "4.89", true))
                .execute().body().string()).getString("incidentId");
    }

    /** Picks the stored photo in the picker the app started, returns the pick and waits for the toast. */
    private String pickAndWait() throws Exception {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The app must have started ImagePickerActivity with request code 100, since the result
        // below is sent back under that code.
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals("spill.png", list.getAdapter().getItem(0));
        // Item 0 must be spill.png; clicking it finishes the picker with a result.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to main by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload finishes asynchronously; this waits up to 200 times at 25 ms, about 5 s, for
        // a toast, and returns null if none appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void touch(View row, int action, int x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, the y is at mid-height and the meta state is 0;
        // sending the event to the row lets its own touch handling see the gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, row.getHeight() / 2, 0));
    }

    /** Runs the main looper, with time for ButterKnife's click debounce and animations. */
    private static void idle() {
        // 300 ms per call, run after each step above.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
