/*
 * Holds the URL, paths, JSON keys and action names that Messenger uses to build backend requests
 * and read the replies.
 */
package net.fenmetor.hackguardenterprise.messenger;

/**
 * Constants for the Messenger class.
 */
public class MessengerConstants {
    /**
     * Paths such as "beginsession" are appended directly to this value, so it must end with a
     * slash; it is not final.
     */
    public static String BASE_URL = "https://backend.example/";

    public final static String BEGIN_SESSION_PATH = "beginsession";
    public final static String DATA = "data";
    public final static String BEGIN_HANDSHAKE_ACTION = "BEGIN_HANDSHAKE";
    public final static String SECOND_HANDSHAKE_ACTION = "SECOND_HANDSHAKE";
    public final static String ACTION = "action";
    public final static String IV_KEY = "iv";
    public final static String ENCRYPT_TOKEN_KEY = "encrypt_token";
    public final static String SESSION_ID_KEY = "sessionID";
    public final static String APP_ID_KEY = "appId";
    public final static String UPDATE_ACTION = "update";
    public final static String PING_ACTION = "ping";
    public final static String TIMESTAMP_KEY = "TIMESTAMP";
    public final static String EVENT_TYPE = "APP_EVENT";
    public final static String WORKER_ALERT_PATH = "api/workeralert";

    /**
     * Parses to an object whose only key is action; handshake adds appId before posting it.
     */
    public final static String HANDSHAKE_JSON = String.format("{      \"action\": \"%s\"}", BEGIN_HANDSHAKE_ACTION);

}
