/*
 * Loads the portal's information page into a WebView, replacing the "$lang" placeholder in
 * INFO_URL with the device language code, for example "en", and putting BASE_API in front.
 */
package com.android.spillcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.spillcenter.util.StringConstants;

import java.util.Locale;

/**
 * Company information page of the portal, in the device language.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        String url = StringConstants.INFO_URL.replace("$lang", Locale.getDefault().getLanguage());
        WebView webView = (WebView) view.findViewById(R.id.info_web_view);
        // A plain WebViewClient keeps link taps inside this view instead of passing them to a
        // browser; JavaScript is left at the WebView default (off), unlike WebActivity.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(StringConstants.BASE_API + url);
        return view;
    }
}
