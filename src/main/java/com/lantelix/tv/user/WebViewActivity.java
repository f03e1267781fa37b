package com.lantelix.tv.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.tv.R;

/**
 * Shows one web page inside the app (terms of use, privacy policy, a video's call to action):
 * extras "url" and "page_title".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView titleText = findViewById(R.id.tv_page_title);
        titleText.setText(getIntent().getStringExtra("page_title"));
        findViewById(R.id.Goback).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // Links stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
