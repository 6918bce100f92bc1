/*
 * Drives the Spill Center app's login, main screen, reporting, history, info, call-center and
 * profile flows end to end under Robolectric. Each test starts its own PortalServer, points the
 * app's API base at it and stops it afterwards. The helpers chain together: login fills and taps
 * the form, loggedIn waits for the MainActivity intent and builds that activity, and report and
 * history drive fragments inside it. waitFor and settle pump the main looper so network replies,
 * click debounce and drawer motion land before any assertion. The login token in SharedPref is
 * shared state: the app writes it, expected URLs embed it, and tests overwrite it to "stale".
 */
package com.android.spillcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spillcenter.POJOs.ResponsePOJOs.IncidentHistory;
import com.android.spillcenter.adapters.HistoryAdapter;
import com.android.spillcenter.portal.PortalServer;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.google.gson.Gson;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Spill Center screens from the launcher, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpillCenterJobsTest {

    /**
     * A new server per test, so incidents and sessions stored by one test never show up in
     * another.
     */
    private PortalServer server;
    /**
     * Expected URLs end with this same language code, so the assertions build them from it.
     */
    private final String lang = Locale.getDefault().getLanguage();

    @Before
    public void setUp() throws Exception {
        // The map holds the only credentials the server accepts, which is why login("alice",
        // "secret") succeeds and "nope" is rejected.
        server = PortalServer.start(Collections.singletonMap("alice", "secret"));
        // This must be set before any activity is built, because the app builds every request and
        // web URL from BASE_API and the port changes with each test.
        StringConstants.BASE_API = server.baseUrl();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so no server is left running into the next
        // test.
        server.stop();
    }

    /**
     * Polls up to 200 times, 25 ms apart, for about 5 seconds in all, idling the main looper
     * between polls so callbacks posted from network threads can run. If the condition is still
     * false at the end, the final assert fails the test with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /** Lets frames, ButterKnife's click debounce and drawer animations run. */
    private static void settle(Activity activity) {
        // This is null on activities without a drawer, and then only the looper is advanced.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Thirty steps of 20 ms advance the looper clock by 600 ms in all. Since no real frames
        // are drawn, computeScroll moves the drawer along its animation one step each time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (drawer != null) drawer.computeScroll();
        }
        // Runs whatever is due at the final clock time.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks and lets the click's work run (ButterKnife re-enables clicks from the looper). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    /**
     * Returns without waiting: the empty-field toast appears at once, while a server answer comes
     * later, so each caller waits for the result it expects.
     */
    private LoginActivity login(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private MainActivity loggedIn() throws Exception {
        // Uses the only credentials the server was started with.
        final LoginActivity login = login("alice", "secret");
        // Peeks while polling, then takes the intent with getNextStartedActivity so that later
        // urlStarted calls on this activity see only newer intents.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds MainActivity from the very intent the login started, so any extras the login
        // passed reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(main);
        return main;
    }

    /**
     * The fragment currently filling mainContent; the tests identify screens by its class.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    /**
     * Consumes the next started intent, asserts it targets WebActivity and returns its "url"
     * extra. If nothing was started, the intent is null and the call fails.
     */
    private static String urlStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static void setFix(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted here too, so the app reaches the fix instead of stopping at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // In reportTwoIncidents, reporting with the permission granted but no fix set shows the
        // no_location toast, so every report needs this call first.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Back to MainFragment, taps report and returns the success screen's incident id. */
    private String report(final MainActivity main) throws Exception {
        // After an earlier report, the success screen sits on the back stack. Popping it first
        // brings back MainFragment, which holds report_button.
        if (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            settle(main);
        }
        shown(main).getView().findViewById(R.id.report_button).performClick();
        // The server's reply swaps in ReportSuccessFragment, and the incident id comes from that
        // fragment's arguments, so report order and server ids can be compared.
        waitFor(() -> shown(main) instanceof ReportSuccessFragment);
        settle(main);
        return shown(main).getArguments().getString("incidentId");
    }

    @Test
    public void login() throws Exception {
        // The toast is checked right after the tap with no wait, which shows the empty-field check
        // answers before any request is sent.
        LoginActivity empty = login("alice", "");
        assertEquals(empty.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = login("alice", "nope");
        // The rejection arrives from the server, so it is awaited. The count is 2 because the
        // empty-field toast from this test is counted too.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // Neither failed attempt stored a token: the read returns its empty default.
        assertEquals("", SharedPref.read("TOKEN", ""));

        MainActivity main = loggedIn();
        // Only the successful login wrote a token.
        assertFalse(SharedPref.read("TOKEN", "").isEmpty());
        assertTrue(shown(main) instanceof MainFragment);
    }

    @Test
    public void registerAndForgotPasswordLinks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_link).performClick();
        // Peeked rather than taken, because urlStarted consumes the same intent next and the
        // intent is still needed to build the WebActivity below.
        Intent register = shadowOf(login).peekNextStartedActivity();
        assertEquals(server.baseUrl() + "enrollment/mobile_enroll.php?lang=" + lang, urlStarted(login));
        // Shows that WebActivity loads exactly the url extra it was given.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, register).setup().get();
        assertEquals(register.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        login.findViewById(R.id.forgot_password_link).performClick();
        // urlStarted consumed the register intent, so this reads only the forgot-password one.
        assertEquals(server.baseUrl() + "enrollment/mobile_forgot_pw.php?lang=" + lang, urlStarted(login));
    }

    @Test
    public void drawerOpensAndClosesWithIcon() throws Exception {
        MainActivity main = loggedIn();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        TextView icon = main.findViewById(R.id.hamburger_icon);
        // The hamburger's text is an Ionicons glyph that switches between the menu and close
        // characters with the drawer's state.
        String menu = String.valueOf(Ionicons.Icon.ion_android_menu.getCharacter());
        assertEquals(menu, icon.getText().toString());

        icon.performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(String.valueOf(Ionicons.Icon.ion_android_close.getCharacter()), icon.getText().toString());

        icon.performClick();
        settle(main);
        // isDrawerVisible rather than isDrawerOpen: a drawer still partly on screen after settle
        // would fail this check.
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertEquals(menu, icon.getText().toString());
    }

    @Test
    public void reportTwoIncidents() throws Exception {
        final MainActivity main = loggedIn();
        View reportButton = shown(main).getView().findViewById(R.id.report_button);
        // Permission is granted but no fix is set yet, so the tap must end in the no_location
        // toast and send nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        reportButton.performClick();
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

        setFix(52.5, 13.4);
        // The first report goes out in normal mode. The switch then turns test mode on for the
        // second, and the stored list keeps report order: index 0 is the first report, index 1 the
        // second.
        String first = report(main);
        click(main, R.id.test_mode_switch);
        String second = report(main);
        List<PortalServer.Incident> stored = server.incidents();
        assertEquals(2, stored.size());
        assertEquals(first, stored.get(0).id);
        assertEquals(second, stored.get(1).id);
        assertNotEquals(first, second);
        assertFalse(stored.get(0).testMode);
        assertTrue(stored.get(1).testMode);
        // The fix set once carries over to later reports, so the second incident still has
        // latitude 52.5.
        assertEquals(52.5, stored.get(1).lat, 1e-9);

        // Proceed on the success screen opens that incident in the web portal, with the incident
        // id, the token and the language in the URL.
        click(main, R.id.proceed_button);
        assertEquals(server.baseUrl() + "sccom/mobile_inc_portal.php?iid=" + second + "&uid="
                + SharedPref.read("TOKEN", "") + "&lang=" + lang, urlStarted(main));

        // A token the portal does not know: its error, no success screen.
        SharedPref.write("TOKEN", "stale");
        // Leaves the success screen so that the stale token is used by a new report from the main
        // screen; the location fix set earlier still holds.
        main.onBackPressed();
        settle(main);
        reportButton.performClick();
        waitFor(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
        // The error leaves MainFragment in place: no success screen is pushed.
        assertTrue(shown(main) instanceof MainFragment);
    }

    /**
     * Opens history from its icon and waits until an adapter is set, which happens once the list
     * answer has arrived. The settle after that lays out the rows, so getChildAt returns views.
     */
    private RecyclerView history(final MainActivity main) throws Exception {
        click(main, R.id.history_icon);
        final RecyclerView list = shown(main).getView().findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter() != null);
        settle(main);
        return list;
    }

    @Test
    public void historyRowOpensMap() throws Exception {
        MainActivity main = loggedIn();
        setFix(1, 2);
        String id = report(main);
        // Only one incident exists, so row 0 is the one whose map should open.
        history(main).getChildAt(0).findViewById(R.id.history_mainLayout).performClick();
        assertEquals(server.baseUrl() + "sccom/mobile_inc_portal.php?iid=" + id + "&uid="
                + SharedPref.read("TOKEN", "") + "&lang=" + lang, urlStarted(main));
    }

    @Test
    public void historyListsBoth() throws Exception {
        MainActivity main = loggedIn();
        // Two fixes with different coordinates let the rows be told apart.
        setFix(10.25, 20.5);
        report(main);
        setFix(-3, 4);
        report(main);
        RecyclerView list = history(main);
        assertTrue(shown(main) instanceof HistoryFragment);
        assertEquals(2, list.getAdapter().getItemCount());
        // Both rows are laid out, not just counted by the adapter, which the getChildAt calls
        // below need.
        assertEquals(2, list.getChildCount());
        TextView address = list.getChildAt(1).findViewById(R.id.address_text);
        // Row 1 is the second report. The text shows each coordinate printed with two decimals, so
        // -3 becomes "-3.00" and 4 becomes "4.00".
        assertEquals("Lat -3.00, Lon 4.00", address.getText().toString());
        TextView day = list.getChildAt(0).findViewById(R.id.date_value);
        assertFalse(day.getText().toString().isEmpty());

        // An incident the server knows no address for shows no made-up one.
        IncidentHistory noAddress = new Gson().fromJson(
                "{\"incidentId\":\"9\",\"day\":\"1\",\"month\":\"Jan\",\"address\":\"\"}", IncidentHistory.class);
        // The adapter is built outside the list and bound by hand, so only the empty-address path
        // runs. The expected "Address unknown" is a fixed label shown in place of the empty
        // string.
        HistoryAdapter adapter = new HistoryAdapter(Collections.singletonList(noAddress), main);
        HistoryAdapter.MyViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Address unknown", row.address.getText().toString());

        // With a token the server doesn't know, opening history ends in the server's error toast
        // rather than a list.
        SharedPref.write("TOKEN", "stale");
        click(main, R.id.history_icon);
        waitFor(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyInfo() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.info_icon);
        // The info screen shows company info in an embedded WebView, not by starting WebActivity,
        // with the language appended.
        WebView web = shown(main).getView().findViewById(R.id.info_web_view);
        assertEquals(server.baseUrl() + "content/portal/m/companyinfo.php?lang=" + lang,
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void callCenterDials() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.call_icon);
        assertTrue(shown(main) instanceof CallCenterFragment);
        // The call-center image must have a drawable loaded.
        assertNotNull(((ImageView) main.findViewById(R.id.call_center)).getDrawable());
        click(main, R.id.call_button);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + StringConstants.CALL_CENTER), dial.getData());
    }

    @Test
    public void editProfile() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.edit_profile);
        // The edit-profile URL passes the token under "uuid" and carries no language, unlike the
        // other portal URLs.
        assertEquals(server.baseUrl() + "enrollment/mobile_edit_profile.php?uuid="
                + SharedPref.read("TOKEN", ""), urlStarted(main));
    }

    @Test
    public void homePopsBack() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.info_icon);
        click(main, R.id.call_icon);
        // Two navigations leave a single back stack entry, so only one of them is added to the
        // back stack.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        click(main, R.id.home_icon);
        // Home empties the back stack entirely and shows MainFragment again.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown(main) instanceof MainFragment);
    }
}
