/*
 * Loads the address from the "loadURL" extra into a WebView and offers a back control that closes
 * the screen.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.franmontiel.localechanger.LocaleChanger;

/**
 * Shows the page of the "loadURL" extra, following its links inside the same view.
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatTextView txtBack;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    private void init() {
        txtBack = findViewById(R.id.txtBack);
        webView = findViewById(R.id.webView);
        txtBack.setOnClickListener(this);
        // Without a WebViewClient, tapping a link would hand the address to another app; this
        // default client keeps each navigation in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // An absent extra becomes the text "null", which is passed to loadUrl as it is.
        webView.loadUrl("" + getIntent().getStringExtra("loadURL"));
    }

    @Override
    public void onClick(View view) {
        if (view == txtBack) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
