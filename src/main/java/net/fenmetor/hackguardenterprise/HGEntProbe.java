/*
 * Process-wide probe that, once started with a Context, drives CheckManager and sends alert events
 * through MessengerManager. start pings the messenger and calls the CheckManager at once. It then
 * posts one SystemCheckRunnable to the main looper and watches the app's files directory for the
 * cookie file being written. When CookieFileObserver sees that file, handleCookieEvent turns its
 * JSON into a high-severity event. Events that fail to send are stored in WORKER_EVENTS for a
 * later retry. Only start sets context and monitor, so the other methods need it to have run
 * first.
 */
package net.fenmetor.hackguardenterprise;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import net.fenmetor.hackguardenterprise.messenger.MessengerConstants;
import net.fenmetor.hackguardenterprise.messenger.MessengerManager;
import net.fenmetor.hackguardenterprise.database.AppDatabase;
import net.fenmetor.hackguardenterprise.check.CheckManager;
import net.fenmetor.hackguardenterprise.helper.ReferenceCookieStore;
import net.fenmetor.hackguardenterprise.log.Logger;
import net.fenmetor.hackguardenterprise.report.ResultCodes;
import net.fenmetor.hackguardenterprise.report.ResultLog;
import net.fenmetor.hackguardenterprise.report.Severity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGEntProbe {
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static HGEntProbe instance = null;
	
	/**
	 * Public and static; stop ends the watch on whatever observer this holds.
	 */
	public static FileObserver cookieObserver;
	/**
	 * FileObserver reports names relative to the watched directory, so this is compared as a bare
	 * file name with no path.
	 */
	final String cookieFileName = ".hgcookie.json";

	private Timer timer;
	private TimerTask timerTask;
	private MessengerManager messengerManager;
	CheckManager monitor;
	private Handler handler;
	private Runnable checkRunnable;
	/**
	 * Guards start against repeated calls. stop resets it only when the handler was set up.
	 */
	private boolean started=false;
	/**
	 * Set by start. The cookie, reference and demo methods pass it to MessengerManager,
	 * AppDatabase and ReferenceCookieStore, so they need start to have run.
	 */
	Context context;
	
	/**
	 * Protected, so getInstance is the usual way to reach the shared object.
	 */
	protected HGEntProbe() {
	}

	/**
	 * Wraps the whole cookie JSON as the value of a single HIGH severity InterfaceCookie event. It
	 * then timestamps and sends each event in the log.
	 */
	void handleCookieEvent(JSONObject cookieEvent) {
		ResultLog cookieLog = new ResultLog();
		String value = cookieEvent.toString();
		cookieLog.addEvent(Severity.HIGH.getValue(),
				ResultCodes.INTERFACE_COOKIE.intValue(), "InterfaceCookie", "", value);
		for (int i = 0; i < cookieLog.events.length(); i++) {
			try {
				JSONObject event = (JSONObject) (cookieLog.events.get(i));
				MessengerManager sender = MessengerManager
						.getInstance(context);
				// Timestamp in whole seconds; for example, 12345678 ms becomes 12345.
				event.put(MessengerConstants.TIMESTAMP_KEY, System.currentTimeMillis() / 1000);
				// The boolean from sendAndCheck decides whether the event is stored for a retry.
				boolean success = sender.sendAndCheck(event,
						MessengerConstants.WORKER_ALERT_PATH, MessengerConstants.EVENT_TYPE);
				if (!success) {
					// Keep the event to send it again later
					String query = "INSERT INTO WORKER_EVENTS (DETAILS) VALUES (?);";
					String[] columns = {
						event.toString()
					};
					// The event's JSON text is passed as the value for the single ? placeholder.
					AppDatabase
							.getInstance(context)
							.executeWrite(query, true, columns);
				}
			} catch (JSONException e) {
				// A JSONException on one event is printed, and the loop moves on to the next
				// event.
				e.printStackTrace();
			}
		}
	}

	public static HGEntProbe getInstance() {
		if (instance == null) {
			instance = new HGEntProbe();
		}

		return instance;
	}
	
	/**
	 * Builds a cookie from the device and user references and reports it at once. If createCookie
	 * returns null, nothing is sent.
	 */
	public void FenmeTorSetDeviceAndUserReference(String user, String device) {
		ReferenceCookieStore cookieStore = new ReferenceCookieStore(context);
		JSONObject cookie = cookieStore.createCookie(device, user);
		
		if (cookie != null) {
			handleCookieEvent(cookie);
		}
	}
	
	public void start(Context context) {
		// A second call while started does nothing, even when it passes a different Context.
		if (false == started) {
			this.context = context;

			started = true;

			timer = new Timer();

			monitor = new CheckManager(context);
			messengerManager = MessengerManager.getInstance(context);

			messengerManager.checkAndPing();
			
			monitor.onCheckFinished(true);

			// The main looper outlives the service's worker thread, whose looper quits once the
			// intent is handled.
			handler = new Handler(Looper.getMainLooper());
			checkRunnable = new SystemCheckRunnable(this);
			// The runnable fires once, 300 ms later; no shown code posts it again.
			handler.postDelayed(checkRunnable, 300);
			
			// Watches the app-private files directory, where the cookie file is expected.
			String path = context.getFilesDir().toString();
			// CLOSE_WRITE fires when a file opened for writing is closed, so the cookie is read
			// only after it has been fully written.
			cookieObserver = new CookieFileObserver(this, path,
					FileObserver.CLOSE_WRITE);
			cookieObserver.startWatching();
		}
	}


	/**
	 * Sends whatever events addDemoEvent puts in a fresh log. Timestamping and retry storage work
	 * the same way as in handleCookieEvent.
	 */
	public void sendDemoAlert() {
		ResultLog log = new ResultLog();
		log.addDemoEvent();
		JSONArray events = log.events;
		for (int i = 0; i < events.length(); i++) {
			try {
				JSONObject event = (JSONObject) (events.get(i));
				MessengerManager sender = MessengerManager
						.getInstance(context);
				event.put(MessengerConstants.TIMESTAMP_KEY, System.currentTimeMillis() / 1000);

				boolean success = sender.sendAndCheck(event,
						MessengerConstants.WORKER_ALERT_PATH, MessengerConstants.EVENT_TYPE);
				if (!success) {
					// Keep the event to send it again later
					String query = "INSERT INTO WORKER_EVENTS (DETAILS) VALUES (?);";
					String[] columns = {
						event.toString()
					};
					AppDatabase
							.getInstance(context)
							.executeWrite(query, true, columns);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Can be called before start, because each part is checked for null before it is torn down.
	 */
	public void stop() {
		// started is cleared only here, so start can run again only if the check runnable was
		// created.
		if (handler != null && checkRunnable != null) {
			handler.removeCallbacks(checkRunnable);
			started = false;
			Logger.debug("TIMER HANDLER REMOVED CALLBACKS");
		}
		if (timerTask != null)
			timerTask.cancel();

		if (timer != null)
			timer.cancel();

		if (cookieObserver != null)
			cookieObserver.stopWatching();
	}
}
