/*
 * Shows two web pages in one screen, switching between two stacked WebViews with two text buttons.
 * pageIndex picks which view, progress bar and button colour start active. Both pages start
 * loading at creation whichever is shown. Each WebView's progress callback updates only its own
 * bar, and unhides that bar only while its page is active. A local broadcast with the reload
 * action reloads both pages; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.synotix.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.R;

public class PrivateActivity extends AppCompatActivity {

    private WebView wv;
    private ProgressBar progressBar;
    private WebView wvx;
    private ProgressBar progressBarX;
    private DataChangeBroadcast mReceiver;
    /**
     * Read from the intent's "pageIndex" extra; the init methods and the terms progress callback
     * treat every nonzero value as the terms page.
     */
    private int pageIndex = 0; // 0 pvt, 1 term of use
    private TextView pvtBtn;
    private TextView termBtn;

    private void initBack() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initBtn() {
        pvtBtn = findViewById(R.id.pvt_btn);
        termBtn = findViewById(R.id.term_btn);
        // The active page's button gets the checkbtn colour and the other gets color_999999; the
        // click handlers swap these same two colours.
        pvtBtn.setTextColor(getResources().getColor(pageIndex == 0 ? R.color.aar_pvt_checkbtn_color_normal:R.color.color_999999));
        termBtn.setTextColor(getResources().getColor(pageIndex == 0 ? R.color.color_999999 : R.color.aar_pvt_checkbtn_color_normal));
        pvtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the button of the page already shown does nothing, so visibility and
                // colours are not reapplied.
                if (pageIndex == 0) {
                    return;
                }
                pageIndex = 0;
                wvx.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
                // Shows the privacy bar only if that page has not finished, since the progress
                // callback stores exactly 100 on completion; for example, a finished page keeps
                // its bar hidden after switching back.
                progressBar.setVisibility(progressBar.getProgress() == 100 ? View.GONE:View.VISIBLE);
                progressBarX.setVisibility(View.GONE);

                pvtBtn.setTextColor(getResources().getColor(R.color.aar_pvt_checkbtn_color_normal));
                termBtn.setTextColor(getResources().getColor(R.color.color_999999));
            }
        });
        termBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageIndex == 1) {
                    return;
                }
                pageIndex = 1;
                wv.setVisibility(View.GONE);
                wvx.setVisibility(View.VISIBLE);
                // Same check for the terms page: its bar reappears only if that load is still
                // below 100.
                progressBarX.setVisibility(progressBarX.getProgress() == 100 ? View.GONE:View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                pvtBtn.setTextColor(getResources().getColor(R.color.color_999999));
                termBtn.setTextColor(getResources().getColor(R.color.aar_pvt_checkbtn_color_normal));
            }
        });
    }

    private void initProgress() {
        progressBar = findViewById(R.id.id_progress);
        progressBarX = findViewById(R.id.id_progress_x);

        progressBar.setVisibility(pageIndex == 0 ? View.VISIBLE:View.GONE);
        progressBarX.setVisibility(pageIndex == 0 ? View.GONE:View.VISIBLE);
    }

    /**
     * Both pages load here, so switching pages later shows an already loading or loaded view
     * instead of starting a new request.
     */
    @SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
    private void initWebView() {
        // pvt
        wv = findViewById(R.id.wv);
        wvx = findViewById(R.id.wv_x);

        wv.setVisibility(pageIndex == 0 ? View.VISIBLE:View.GONE);
        wvx.setVisibility(pageIndex == 0 ? View.GONE:View.VISIBLE);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        wv.loadUrl("https://studio.example/privacy.html");
        //设置webView监听
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // On completion the bar is pinned at 100 and hidden, and the button handlers rely
                // on that stored 100. Partial progress only unhides the bar while this page is
                // active, so a background load never shows its bar over the other page.
                if (newProgress == 100) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (pageIndex == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // term
        settings = wvx.getSettings();
        settings.setJavaScriptEnabled(true);
        wvx.loadUrl("https://studio.example/terms.html");
        //设置webView监听
        wvx.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBarX.setProgress(100);
                    progressBarX.setVisibility(View.GONE);
                } else {
                    // Uses != 0 rather than == 1, so any nonzero pageIndex counts as the terms
                    // page here.
                    if (pageIndex != 0) {
                        progressBarX.setVisibility(View.VISIBLE);
                    }
                    progressBarX.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_private);

        // Defaults to 0, the privacy page, when the extra is absent.
        pageIndex = getIntent().getIntExtra("pageIndex", 0);

        // Order matters: the progress bars must be found before initWebView attaches callbacks
        // that use them, and the web views before initBtn's handlers reference wv and wvx.
        initBack();
        initProgress();
        initWebView();
        initBtn();

        mReceiver = new DataChangeBroadcast();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.synotix.ui.activity.PVT_NET_RELOAD");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from destroy are printed and swallowed, so the receiver is still unregistered
        // afterwards.
        try {
            wv.destroy();
            wvx.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private class DataChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both pages reload whichever one is visible; the null checks skip a view that has not
            // been looked up yet.
            if ("com.synotix.ui.activity.PVT_NET_RELOAD".equals(intent.getAction())) {

                if (wv != null) {
                    wv.loadUrl("https://studio.example/privacy.html");
                }
                if (wvx != null) {
                    wvx.loadUrl("https://studio.example/terms.html");
                }
            }
        }
    }
}
