/*
 * Loads whatever URL its caller put in the "url" extra into a WebView with JavaScript on. Callers
 * such as LoginActivity build that URL from BASE_API and a portal path.
 */
package com.android.spillcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the portal page named by the "url" extra (map, register, forgot password, edit profile).
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // The portal pages (the incident map above all) need JavaScript; links stay in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A missing extra would give null here; every caller shown supplies one.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
