package net.fenmetor.hackguardenterprise.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import net.fenmetor.hackguardenterprise.device.AppInfoManager;
import net.fenmetor.hackguardenterprise.device.DeviceInfo;
import net.fenmetor.hackguardenterprise.log.Logger;

import net.fenmetor.hackguardenterprise.helper.AesCrypto;
import net.fenmetor.hackguardenterprise.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for communicating with the HackGuard backend.
 */
public class Messenger {
    private Context context;
    /**
     * Stays null until a handshake completes or loadSessionId finds a stored value, and
     * isSessionReady needs it set.
     */
    private String sessionId = null;
    public String appId = null;

    /**
     * Set by the handshake or loaded from preferences. encryptToken is the client key used to
     * encrypt in doRequest and to decrypt the second handshake reply.
     */
    private String iv = null, encryptToken = null;

    /**
     * Constructor.
     *
     * @param context  the context
     */
    public Messenger(Context context) {
        this.context = context;
        appId = AppUtils.getProbeAppId(context);
    }

    // create URL using method name
    // write json message to OutputStreamWriter
    // parse response from InputStream
    // return response as String

    /**
     * Sends an outgoing JSON message to the HackGuard backend.
     *
     *
     * @param message  the message to send
     * @param method   the url suffix
     * @return  the response to the message
     */
    private String post(JSONObject message, String method) {
        URL url;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            // BASE_URL ends in "/", so method must have no leading slash, e.g. "beginsession"
            // gives BASE_URL + "beginsession".
            url = new URL(MessengerConstants.BASE_URL + method);
            // A non-https URL makes this cast throw, which the generic catch below turns into a
            // null result.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            // Redirects are not followed, so a 3xx reply falls into the default branch and yields
            // null.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(message.toString().length()));
            connection.setUseCaches(false);

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(message.toString());
            wr.flush();
            wr.close();
            Logger.debug("SENT MESSAGE");
            Logger.debug(message.toString());
            // Get Response

            int responseCode = connection.getResponseCode();
            // Only HTTP 200 returns a body; every other code is logged and ends in null.
            switch(responseCode) {
                case HttpURLConnection.HTTP_OK:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), "utf-8"));
                    String line = reader.readLine();
                    while (line != null) {
                        // Each line gets a trailing "\n", so a body "{}" comes back as "{}\n".
                        // JSON parsing ignores the trailing whitespace.
                        stringBuilder.append(line + "\n");
                        line = reader.readLine();
                    }
                    reader.close();
                    // the body is not logged, it can carry the session's encryption token
                    return stringBuilder.toString();
                default:
                    Logger.debug( "RESPONSE CODE NOT HTTP OK - messenger " + responseCode);
            }

        } catch (IOException e) {
            Logger.error("URLCONNECTION ERROR", e.toString());
        } catch (Exception e) {
            Logger.error("URLCONNECTION ERROR2", e.toString());
        }

        // Null means a non-200 reply or a failed request, and callers treat it as "no response".
        return null;
    }

    // save sessionId to preferences

    /**
     * Saves the current session ID.
     *
     * @param messengerSessionId the session ID
     */
    private void saveSessionId(String messengerSessionId) {
        // Key must match loadSessionId. commit writes synchronously, which is acceptable on the
        // handshake's background thread.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String key = "HGEntProbeSessionId";
        editor.putString(key, messengerSessionId);

        editor.commit();
    }

    /**
     * Saves the current IV and token.
     *
     * @param iv  the IV
     * @param encryptToken  the encryption token
     */
    private void saveIvAndToken(String iv, String encryptToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Both keys must match the ones read in loadIvAndToken.
        String key = "HGEntProbeIV";
        editor.putString(key, iv);
        editor.commit();
        String key2 = "HGEntProbeEncrypt";
        editor.putString(key2, encryptToken);
        editor.commit();
    }

    /**
     * Checks whether the action is one of the handshake actions.
     *
     * @param action    the action
     * @param response  the response
     * @return whether the action is a handshake action
     */
    private boolean isHandshakeAction(String action, JSONObject response) {
        // Only the action decides the result; the response argument is not read.
        switch (action) {
            case MessengerConstants.BEGIN_HANDSHAKE_ACTION:
            case MessengerConstants.SECOND_HANDSHAKE_ACTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Attempts to reach a handshake.
     */
    final void handshake() {
        // Without WIFI or MOBILE connectivity, returns before sending anything, so stored session
        // values are left untouched.
        boolean networkAvailable = isNetworkAvailable(context);
        if (!networkAvailable) {
            Logger.error("Network", "Connection Down");
            return;
        }

        try {
            // The first message is {"action": "BEGIN_HANDSHAKE"} plus this app's appId.
            JSONObject message = new JSONObject(MessengerConstants.HANDSHAKE_JSON);
            message.put(MessengerConstants.APP_ID_KEY, appId);
            String incomingText = post(message, MessengerConstants.BEGIN_SESSION_PATH);
            // A null reply from post makes this parse throw, and the catch blocks below end the
            // handshake.
            JSONObject incomingJson = new JSONObject(incomingText);

            String action = MessengerConstants.BEGIN_HANDSHAKE_ACTION;
            // The action is fixed, so this branch is always taken once the first reply parses.
            if (isHandshakeAction(action, incomingJson)) {
                //second handshake

                JSONObject appInfo = AppInfoManager.getAppInfo(context, context.getPackageName()).getAppInfoJson();
                JSONObject deviceInfo = DeviceInfo.toJson(context);

                // App info keys are merged into the device info. On a shared key, the app info
                // value wins.
                for (Iterator<String> iterator = appInfo.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    deviceInfo.put(key, appInfo.get(key));
                }

                // A fresh client key for every handshake. The server's second reply is encrypted
                // with it and decrypted below.
                String inToken = AesCrypto.generateBase64Key();
                this.encryptToken = inToken;
                deviceInfo.put(MessengerConstants.ENCRYPT_TOKEN_KEY, inToken);

                long firstLaunchTime = System.currentTimeMillis();

                deviceInfo.put("LAST_LAUNCH", firstLaunchTime);

                // The server's token from the first reply encrypts this second message; the new
                // client key travels inside that encrypted payload.
                String token = incomingJson.getString(MessengerConstants.ENCRYPT_TOKEN_KEY);
                String sessionId = incomingJson.getString(MessengerConstants.SESSION_ID_KEY);
                HashMap<String, String> encryptedMessageMap = AesCrypto.encrypt(deviceInfo.toString(), token);

                // Action, session ID and appId are added unencrypted next to the encrypted fields.
                encryptedMessageMap.put(MessengerConstants.ACTION, MessengerConstants.SECOND_HANDSHAKE_ACTION);
                encryptedMessageMap.put(MessengerConstants.SESSION_ID_KEY, sessionId);
                encryptedMessageMap.put(MessengerConstants.APP_ID_KEY, appId);

                String incomingStr = post(new JSONObject(encryptedMessageMap), MessengerConstants.BEGIN_SESSION_PATH);
                JSONObject doc = new JSONObject(incomingStr);
                if (isHandshakeAction(MessengerConstants.SECOND_HANDSHAKE_ACTION, doc)) {
                    String encrypted = doc.getString(MessengerConstants.DATA);
                    this.iv = doc.getString(MessengerConstants.IV_KEY);

                    String unencrypted = AesCrypto.decrypt(encrypted, this.encryptToken, this.iv);
                    // The local sessionId above shadows the field. The field takes the ID from the
                    // decrypted second reply.
                    this.sessionId = new JSONObject(unencrypted).getString(MessengerConstants.SESSION_ID_KEY);

                    // Persisted only after decryption succeeded. Any earlier failure leaves the
                    // stored values as they were.
                    saveSessionId(this.sessionId);

                    saveIvAndToken(this.iv, this.encryptToken);

                }
                return;
            }
        } catch (JSONException jsone) {
            // Failures are only logged; no retry happens here, and the next checkAndPing or ping
            // triggers another attempt.
            jsone.printStackTrace();
            Logger.debug("ERROR MESSENGER");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("ERROR MESSENGER");
        }
    }

    /**
     * Check Network
     *
     * @param context  the context
     * @return  true for connected false for disconnected
     */
    public static boolean isNetworkAvailable(Context context) {
        // False when the context, the connectivity service or the network list is missing.
        boolean value = false;
        if (context == null)
            return value;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return value;
        // Check All Connection
        NetworkInfo[] networks = cm.getAllNetworkInfo();

        if (networks == null)
            return value;

        for (NetworkInfo ni : networks) {
            // Only WIFI or MOBILE networks count, and they must be both connected and available.
            if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE"))) {
                if (ni.isConnected()){
                    if (ni.isAvailable()){
                        return true;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Loads the last valid session ID.
     */
    private void loadSessionId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "HGEntProbeSessionId";
        // A missing key returns the "" default and leaves the field unchanged.
        String value = prefs.getString(key, "");

        if (value != null && !value.isEmpty()) {
            this.sessionId = value;
        }

    }

    /**
     * Loads the last valid IV and token.
     */
    private void loadIvAndToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "HGEntProbeIV";
        String value = prefs.getString(key, "");
        if (value != null && !value.isEmpty()) {
            this.iv = value;
        }
        key = "HGEntProbeEncrypt";
        value = prefs.getString(key, "");

        if (value != null && !value.isEmpty()) {
            this.encryptToken = value;
        }
    }

    /**
     * Executes a new messenger pull-action request in the background.
     *
     * @param message  the message to send
     * @param method   the url suffix
     * @param action   the action being taken
     * @return the request results
     */
    public String executeRequest(JSONObject message, String method, String action) {
        String result = null;
        try {
            // The argument order must match the data[0..2] casts in doRequest. get() blocks the
            // calling thread until the request finishes.
            Object obj = new MessengerTask(this)
                    .execute(message, method, action)
                    .get();
            if (obj != null)
                result = obj.toString();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Executes a messenger pull-action request.
     *
     * @param data  the request data
     * @return the request results
     */
    public String doRequest(Object data[]) {
        String response = null;
        // Anything other than exactly three values gives null without sending.
        if (data.length != 3)
            return response;

        JSONObject message = (JSONObject) data[0];
        String method = (String) data[1];
        String action = (String) data[2];

        try {
            HashMap<String, String> map = AesCrypto.encrypt(message.toString(), encryptToken);
            map.put(MessengerConstants.ACTION, action);
            map.put(MessengerConstants.SESSION_ID_KEY, sessionId);
            // appId is copied unencrypted only when the message carries it.
            if (message.has(MessengerConstants.APP_ID_KEY))
                map.put(MessengerConstants.APP_ID_KEY, message.getString(MessengerConstants.APP_ID_KEY));
            response = post(new JSONObject(map), method);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Initiates a new handshake.
     */
    public void startHandshake() {
        // Returns at once without waiting. Each call starts a new task, because an AsyncTask
        // executes only once.
        new HandshakeTask(this).execute();
    }

    /**
     * Checks whether the current session is still valid.
     * <p>
     * The session is valid if it's non-empty and the network is available.
     *
     * @param context  the context
     */
    public boolean isSessionReady(Context context) {
        // Reloads from preferences on every call, so values saved by a handshake that finished
        // since are picked up.
        loadSessionId();
        loadIvAndToken();
        boolean networkAvailable = isNetworkAvailable(context);
        return networkAvailable && sessionId != null && !sessionId.isEmpty();
    }

    /**
     * Updates the HackGuard backend with a new device, application, and timestamp.
     * <p>
     * If the response has any content, it parses it as JSON and reads the value of an
     * "error" key, which is not acted on.
     */
    public void sendUpdate() throws JSONException {
        // Builds the same merged device and app payload as the second handshake step, with a fresh
        // LAST_LAUNCH.
        JSONObject appInfo = AppInfoManager.getAppInfo(context,context.getPackageName()).getAppInfoJson();
        JSONObject update = DeviceInfo.toJson(context);
        for (Iterator<String> iterator = appInfo.keys(); iterator.hasNext();) {
            String key = iterator.next();
            update.put(key, appInfo.get(key));
        }
        update.put("LAST_LAUNCH", System.currentTimeMillis());
        update.put(MessengerConstants.APP_ID_KEY, appId);
        // "api/update" becomes the URL suffix and "update" is sent as the action field.
        String response = executeRequest(update, "api/update", MessengerConstants.UPDATE_ACTION);
        String errorStr = "";
        // The error value is read, but the method returns the same way with or without it.
        if (response != null && response.length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                for (Iterator<String> iterator = jsonResponse.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    if(key.equals("error")) {
                        errorStr = jsonResponse.getString(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!errorStr.equals("")) return;

        }
        return;
    }

    /**
     * Pings the backend and if there's any error returned, starts a new handshake.
     * <p>
     * If the ping is successful, sends an update.
     */
    public void ping() {
        JSONObject message = new JSONObject();
        try {
            message.put(MessengerConstants.APP_ID_KEY, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "api/ping" becomes the URL suffix and "ping" is sent as the action field.
        String response = executeRequest(message, "api/ping", MessengerConstants.PING_ACTION);
        String errorStr = "";
        // An empty or null reply, or one with a non-empty "error" value, starts a new handshake.
        // Otherwise an update follows.
        if (response != null && response.length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                for (Iterator<String> iterator = jsonResponse.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    if(key.equals("error")) {
                        errorStr = jsonResponse.getString(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!errorStr.equals("")) {
                startHandshake();
            }
            else {
                try {
                    sendUpdate();
                } catch (JSONException e) {
                    Logger.error("error", "jsonexception send update");
                }
            }
        }
        else {
            startHandshake();
        }
        return;
    }
}
