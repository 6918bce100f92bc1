/*
 * Shared configuration strings. They hold the API base address, relative page templates with
 * $-prefixed placeholders, and the identifiers sent in request bodies. Callers replace the
 * placeholders before prefixing BASE_API.
 */
package com.android.spillcenter.util;

public class StringConstants {

    /**
     * Not final, so any code can reassign it at run time. Every relative path here assumes it ends
     * with a slash.
     */
    public static           String      BASE_API            =   "https://www.incidentportal.example/";



    public static           String      INFO_URL            =   "content/portal/m/companyinfo.php?lang=$lang";
    public static           String      REGISTER_URL        =   "enrollment/mobile_enroll.php?lang=$lang";
    public static           String      FORGOT_PASSWORD_URL =   "enrollment/mobile_forgot_pw.php?lang=$lang";
    /**
     * HistoryAdapter replaces $iid, $uid and $lang here before prefixing BASE_API.
     */
    public static           String      MAP_URL             =   "sccom/mobile_inc_portal.php?iid=$iid&uid=$uid&lang=$lang";
    public static           String      EDIT_PROFILE_URL    =   "enrollment/mobile_edit_profile.php?uuid=$uid";


    public static           String      CLIENT_ID           =   "713";
    public static           String      LANG_CODE           =   "en-US";
    public static           String      APP_NAME            =   "IncidentPortalAndroid";

    public static           String      CALL_CENTER         =   "5555550100";

}
