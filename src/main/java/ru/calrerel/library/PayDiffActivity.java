package ru.calrerel.library;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.calrerel.allinone.R;

@SuppressWarnings("ALL")
public class PayDiffActivity extends AppCompatActivity {

    private WebView webView;
    private Long bookId;
    private String email;
    private Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_diff);

        webView = findViewById(R.id.content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // The request-based overload is used from API 24 and the string-based one before it.
            // Both route to handleUrl, so the behaviour is the same on every version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl());
            }

 
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, Uri.parse(url));
            }

            // Returning false lets the WebView load the URL itself, and returning true means the
            // app has dealt with it. For example, an https page returns false, while a URL with
            // any other scheme is sent to an external app through ACTION_VIEW.
            private boolean handleUrl(WebView view, Uri url) {
                Log.i("payment","Url ="+url.toString());

                // Only an exact string match counts, so a variant such as one with a trailing
                // slash or a query falls through to the external-app branch.
                if (url.toString().equals("android://back")){
                    Log.i("payment","android://back");
                    setResult(RESULT_OK, result);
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
                        // NEW_TASK together with CLEAR_TASK starts the external app in its own
                        // fresh task, replacing any task it already had.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        setResult(RESULT_OK, result);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        // No application can handle this request. Please install a web browser or check your URL.
                        Toast.makeText(getApplicationContext(), "Приложение выбранного банка не найдено", Toast.LENGTH_LONG).show();
                    }
                    // Returns true even when no app was found, so the WebView does not try to load
                    // the unknown scheme; the toast is shown and the screen stays open.
                    return true;
                }
            }
        });

        // getExtras() must be non-null. A missing book_id reads as 0 and a missing new_user flag
        // as false.
        bookId = getIntent().getExtras().getLong("book_id");
        email = getIntent().getExtras().getString("email");
        boolean isNew = getIntent().getExtras().getBoolean("new_user");
        String url = getIntent().getExtras().getString("redirect_url");

        // The page starts loading before result is built just below, so handleUrl relies on no
        // redirect being handled before onCreate returns.
        webView.loadUrl(url);

        // RESULT_OK with these extras is set only when the page returns to android://back or hands
        // over to a bank app; leaving by back gives RESULT_CANCELED.
        result = new Intent();
        result.putExtra("EMAIL", email);
        result.putExtra("LIBRARY", bookId);
        result.putExtra("NEW_USER",isNew);
    }


}
