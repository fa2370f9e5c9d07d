package ru.calrerel.library;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.calrerel.allinone.R;

public class WebViewActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Setting the actionbar to toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was just called. The
        // ConstantConditions suppression covers this and the getExtras() calls below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);

        progressBar = findViewById(R.id.loader);

        WebView webView = findViewById(R.id.content);
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports progress from 0 to 100, so the bar's maximum must be 100
                // to fill completely.
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, Uri.parse(url));
            }

            private boolean handleUrl(WebView view, Uri url) {
                Log.i("payment","Url ="+url.toString());

                if (url.toString().equals("android://back")){
                    Log.i("payment","android://back");
                    finish();
                    return true;
                }
                if (URLUtil.isNetworkUrl(url.toString())) {
                    return false;
                }
                else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // NEW_TASK together with CLEAR_TASK opens the external app in a fresh task
                        // of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        // No application can handle this request. Please install a web browser or check your URL.
                        Toast.makeText(getApplicationContext(), "Приложение выбранного банка не найдено", Toast.LENGTH_LONG).show();
                    }
                    // Returns true even after the failure toast, so the WebView does not try to
                    // load a scheme it cannot handle, and the page stays open.
                    return true;
                }
            }
        });

        // getExtras() must be non-null, and REDIRECT_URL is loaded as given.
        webView.loadUrl(getIntent().getExtras().getString("REDIRECT_URL"));

        String email = getIntent().getExtras().getString("USER_EMAIL");
        boolean isNew = getIntent().getExtras().getBoolean("NEW_USER");
        // Setting the result this early means it is already in place for whichever path finishes
        // the activity.
        if (email != null) {
            Intent intent = new Intent();
            intent.putExtra("EMAIL", email);
            intent.putExtra("NEW_USER",isNew);
            setResult(RESULT_OK,intent);
        }

    }
}
