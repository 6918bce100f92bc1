package net.fenmetor.hackguardenterprise.messenger;

import android.os.AsyncTask;

/**
 * Wrapper for the {@code Messenger} class to attempt a handshake on a background thread.
 */
class HandshakeTask extends AsyncTask {
    /**
     * One messenger per task; each task runs a single handshake.
     */
    final Messenger messenger;

    /**
     * Constructor.
     *
     * @param messenger  the messenger to use to attempt the handshake
     */
    HandshakeTask(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Tries to reach a handshake.
     *
     * @param nothing  empty parameter
     * @return null
     */
    @Override
    protected Object doInBackground(Object... nothing) {
        // Handshake failures are handled inside handshake, so the result is always null.
        messenger.handshake();
        return null;
    }
}
