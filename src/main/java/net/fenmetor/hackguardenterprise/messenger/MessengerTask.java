package net.fenmetor.hackguardenterprise.messenger;

import android.os.AsyncTask;

/**
 * Wrapper for the {@code Messenger} class to execute calls on a background thread.
 */
public class MessengerTask extends AsyncTask {
    /**
     * The messenger whose doRequest runs on the worker thread; it expects the message, URL suffix
     * and action in that order.
     */
    private Messenger messenger;

    /**
     * Constructor.
     *
     * @param messenger  the target messenger
     */
    public MessengerTask(Messenger messenger) { this.messenger = messenger; }

    /**
     * Runs the messenger request in the background.
     *
     * @param params the request parameters
     * @return the request results
     */
    @Override
    protected Object doInBackground(Object... params) { return messenger.doRequest(params); }
}
