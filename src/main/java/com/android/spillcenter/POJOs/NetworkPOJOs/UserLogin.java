/*
 * Login request body that Gson serializes under the annotated key names, two of which, AppName and
 * Version, begin with a capital letter. The constructor fills the client id and app name from
 * StringConstants and fixes the version. The caller supplies only user name, password and language
 * code. Setters let any field be changed before the request is sent.
 */
package com.android.spillcenter.POJOs.NetworkPOJOs;

import com.android.spillcenter.util.StringConstants;
import com.google.gson.annotations.SerializedName;

public class UserLogin {

    @SerializedName("userName")
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @SerializedName("passwd")
    private String passwd;

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("langCode")
    private String langCode;

    @SerializedName("AppName")
    private String appName;

    @SerializedName("Version")
    private String version;

    /**
     * No argument is checked. A null here makes Gson leave that key out of the JSON, because Gson
     * skips null fields by default.
     */
    public UserLogin(String name, String pwd, String langCode) {

        this.userName =     name;
        this.passwd =       pwd;
        this.clientId =     StringConstants.CLIENT_ID;
        this.langCode =     langCode;
        this.appName =      StringConstants.APP_NAME;
        // Uses the same literal as IncidentReport, so changing the version means changing both.
        this.version =      "1.0";
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }
}
