/*
 * IntentService that starts the shared HGEntProbe with the application context for each intent it
 * handles. Because start ignores repeated calls, only the first intent sets the probe going.
 * onCreate installs CrashReporter as the default uncaught exception handler; it logs the
 * exception, then passes it to the handler it replaced.
 */
package net.fenmetor.hackguardenterprise;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HGEntProbeMainActivity extends IntentService  {
    public HGEntProbeMainActivity() {
        super("HGEntProbeMainIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    }

    private Context appContext;
    
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The application context is passed so the long-lived probe does not hold on to this
        // service, which stops once its intents are handled.
        appContext = getApplicationContext();

        try {
            HGEntProbe probe = HGEntProbe.getInstance();
            probe.start(appContext);
        } catch (Exception e) {
            Log.v("ERROR", "error" + e.toString());
            Log.v("ERROR", Thread.currentThread().getStackTrace().toString());
        }
    }

}
