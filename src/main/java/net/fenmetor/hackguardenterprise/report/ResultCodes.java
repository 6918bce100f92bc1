package net.fenmetor.hackguardenterprise.report;

// Codes stored in the DESCRIPTION field of a result event
public class ResultCodes {

    public static final Integer FILE_ADDED = 1;
    public static final Integer FILE_REMOVED = 2;
    public static final Integer CODE_3 = 3;
    public static final Integer CHECKSUM_CHANGED = 4;
    public static final Integer ALL_FILES_REMOVED = 5;
    public static final Integer CODE_6 = 6;
    public static final Integer VERSION_CHANGED = 7;
    public static final Integer INTERFACE_COOKIE = 8;
    /**
     * ResultLog.addDemoEvent stores DEMO. addEvent takes any int code, so stored codes are not
     * limited to these constants.
     */
    public static final Integer DEMO = 0;

}
