/*
 * AsyncTask that calls CheckManager.onCheckFinished(false) once on a background thread. stop only
 * clears the running flag, which onProgressUpdate reads; it does not cancel doInBackground.
 */
package net.fenmetor.hackguardenterprise;

import android.os.AsyncTask;
import android.util.Log;

import net.fenmetor.hackguardenterprise.check.CheckManager;

public class ProbeTask extends AsyncTask {
    private CheckManager monitor;
    private boolean running = true;

    public ProbeTask(CheckManager monitor) {
        this.monitor = monitor;
    }
    @Override
    protected Object doInBackground(Object... values) {
        Log.v("START", "START");
        monitor.onCheckFinished(false);
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (running == false) {
            return;
        }

    }

    public void stop() {
        running = false;
    }
}
