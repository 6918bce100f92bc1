package net.fenmetor.hackguardenterprise.messenger;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton design pattern implementation of the messenger class.
 * <p>
 * Checks for an active session then runs the calls in the background or calls for a handshake.
 */
public class MessengerManager {

    /**
     * One instance per process. It keeps the context from the first getInstance call and ignores
     * later ones.
     */
    private static MessengerManager instance;
    private Context context;
    private Messenger messenger;

    /**
     * Constructor.
     */
    protected MessengerManager(){

    }

    /**
     * Returns the single instance, creating it on first use.
     *
     * @param context  the context
     * @return the instance
     */
    public static synchronized MessengerManager getInstance(Context context) {
        // Synchronized so that concurrent first calls create only one instance.
        if (null == instance) {
            instance = new MessengerManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Initializes the current instance.
     *
     * @param context  the context
     */
    private void init(Context context) {
        this.context = context;
        messenger = new Messenger(context);
    }

    /**
     * Sends an outgoing JSON message to the HackGuard backend and checks the response.
     * <p>
     * The message is only sent if the session is ready.
     *
     * @param message  the message to send
     * @param method   the url suffix
     * @param action   the action being taken
     * @return  whether a non-empty response without an "error" key was received
     */
    public boolean sendAndCheck(JSONObject message, String method, String action) {
        if (messenger.isSessionReady(this.context)) {
            try {
                // The appId is written into the caller's own message object, and a put failure is
                // ignored.
                message.put(MessengerConstants.APP_ID_KEY, messenger.appId);
            }
            catch (JSONException e) {
            }
            // Blocks until the background request finishes.
            String response = messenger.executeRequest(message, method, action);
            if (response != null && response.length() > 0) {
                boolean hasError = false;
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Any "error" key counts as failure, whatever its value. A non-empty reply
                    // that fails to parse counts as success.
                    for (Iterator<String> iterator = jsonResponse.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        if(key.equals("error")) {
                            hasError = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasError) {
                    return false;
                }
                else return true;
            }
        }
        // Also false when the session is not ready; no handshake is started from here.
        return false;
    }

    /**
     * Pings the backend if the current session is valid.
     * <p>
     * Otherwise, if the network is available, starts a handshake in the background.
     */
    public void checkAndPing() {
        if(messenger.isSessionReady(this.context)) {
            messenger.ping();
        }
        else {
            // A handshake is only attempted when a network is up.
            if (Messenger.isNetworkAvailable(context)) {
                messenger.startHandshake();
            }
        }

    }

}
