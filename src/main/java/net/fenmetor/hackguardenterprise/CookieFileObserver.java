package net.fenmetor.hackguardenterprise;

import android.os.FileObserver;

import net.fenmetor.hackguardenterprise.helper.ReferenceCookieStore;

import org.json.JSONObject;

class CookieFileObserver extends FileObserver {
    final HGEntProbe probe;

    CookieFileObserver(HGEntProbe probe, String dir, int flag) {
        super(dir, flag);
        this.probe = probe;
    }

    @Override
    public void onEvent(int event, String path) {
        // path is relative to the watched directory. onEvent runs on the observer's own thread,
        // not the main thread.
        if (path.equals(probe.cookieFileName)) {
            ReferenceCookieStore cookie = new ReferenceCookieStore(
                    probe.context);
            JSONObject cookieObj = cookie.readCookie();

            if (cookieObj != null) {
                probe.handleCookieEvent(cookieObj);
            }
        }
    }
}
