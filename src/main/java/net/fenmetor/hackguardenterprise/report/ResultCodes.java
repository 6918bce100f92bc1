package net.fenmetor.hackguardenterprise.report;

// Codes stored in the DESCRIPTION field of a result event
public class ResultCodes {

    public static final Integer CODE_1 = 1;
    public static final Integer CODE_2 = 2;
    public static final Integer CODE_3 = 3;
    public static final Integer CODE_4 = 4;
    public static final Integer CODE_5 = 5;
    public static final Integer CODE_6 = 6;
    public static final Integer CODE_7 = 7;
    public static final Integer CODE_8 = 8;
    /**
     * ResultLog.addDemoEvent stores CODE_0. addEvent takes any int code, so stored codes are not
     * limited to these constants.
     */
    public static final Integer CODE_0 = 0;

}
