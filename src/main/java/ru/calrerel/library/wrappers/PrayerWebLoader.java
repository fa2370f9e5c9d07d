/*
 * Fetches a prayer's HTML from the server in a background task and keeps only its body. It wraps
 * the body in a local stylesheet with the Roboto font from assets and fixed margins, then loads
 * the result into a WebView. The listener hears when loading starts, when it fails and when the
 * page has loaded. Failure comes either from the fetch or from a WebView error on the requested
 * URL. The failed flag is shared by the task and the WebView client and is reset on each load.
 * Links leading away from the server open in another app.
 */
package ru.calrerel.library.wrappers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import ru.brarevel.library.database.Prayer;

import app.rest.RestClient;

public class PrayerWebLoader {

    private LoadListener listener;
    private WebView webView;
    /**
     * Set by the background task or onReceivedError. While it is set, onPageFinished does not
     * report onPageLoaded.
     */
    private boolean failed;
    private String url;
    private int padding;

    public interface LoadListener {
        void onLoadStarted(View aWebView);
        void onLoadFailed(View aWebView);
        void onPageLoaded(View aWebView);
    }

    /**
     * Allows chained setup, such as create(view).setListener(l).load(prayer).
     */
    public static PrayerWebLoader create(WebView aWebView) {
        return new PrayerWebLoader(aWebView);
    }



    public PrayerWebLoader(WebView aWebView) {
        this.webView = aWebView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, and the flag keeps that from
                // reading as success.
                if (! failed) {
                    if (listener != null) {
                        listener.onPageLoaded(view);
                    }

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only an error on exactly the requested URL counts; errors on other resources are
                // ignored.
                if (failingUrl.equals(PrayerWebLoader.this.url)) {
                    failed = true;

                    if (listener != null) {
                        listener.onLoadFailed(view);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links outside the prayers host open in an external app (a link that no app opens
                // does nothing), and returning true keeps them out of this WebView. For the prayers
                // host, returning false lets the WebView load the link itself.
                if (url != null && !url.startsWith(RestClient.getServerUrl())) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });

    }

    public PrayerWebLoader setPadding(int aPadding) {
        this.padding = aPadding;
        return this;
    }

    public void load(Prayer aPrayer) {

        // For example, id 42 gives the server URL followed by api/v2/prayer.php?id=42&nostyles=1.
        this.url = String.format(Locale.getDefault(), RestClient.getServerUrl() + "api/v2/prayer.php?id=%d&nostyles=1", aPrayer.getId());
        this.failed = false;

        if (this.listener != null) {
            listener.onLoadStarted(webView);
        }

        // Each call starts a new task, which fetches on a background thread and delivers its
        // result on the main thread.
        new PrayerHtmlTask(aPrayer).execute();

    }

    public PrayerWebLoader setListener(LoadListener aListener) {
        this.listener = aListener;
        return this;
    }

    /*
     *   Get html -> process html -> set html to webview
     */

    public class PrayerHtmlTask extends AsyncTask<Object,Object,Object> {

        private Prayer prayer;
        private String html;
        /**
         * Used in CSS pixels for the body margins and the list's side padding.
         */
        private int margin;

        public PrayerHtmlTask(Prayer aPrayer) {
            this.prayer = aPrayer;
            this.margin = 19;
        }


        @Override
        protected Object doInBackground(Object... aParams) {
            failed = false;
            RestClient c = new RestClient();
            try {
                String serverHtml;
                String style = "<html>\n" +
                        "<head>\n" +
                        "<style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: Roboto;\n" +
                        "    src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: Roboto;\n" +
                        "    font-size: medium;\n" +
                        "    margin-bottom: "+ margin + "px;\n" +
                        "    margin-top: "+ margin + "px;\n" +
                        "    margin-left: "+ margin + "px;\n" +
                        "    margin-right: "+ margin + "px;\n" +
                        "}\n" +
                        "ul {\n" +
                        "    padding-left: "+ margin + "px;\n" +
                        "    padding-right: "+ margin +"px;\n" +
                        "    padding-bottom: 0px;\n" +
                        "    padding-top: 0px;\n" +
                        "}\n" +
                        "</style>\n" +
                        "</head>";

                serverHtml = c.getPrayerHtml(this.prayer);
                // Takes the text between the first <body> and the last </body>. With no </body>,
                // substring throws and the catch marks the load failed.
                String bodyBlock = serverHtml.substring(serverHtml.indexOf("<body>")+6,serverHtml.lastIndexOf("</body>"));

                // The style string opens html and head, so this line closes them around the body.
                this.html = style + "<body>" + bodyBlock + "</body></html>";


            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the fetch or the cut counts as a failed load.
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object aObject) {
            // Runs on the main thread, so the listener and the WebView are touched there.
            if (failed) {
                if (listener != null) {
                    listener.onLoadFailed(webView);
                }
            } else {
                // When this page finishes, onPageFinished reports onPageLoaded, since failed is
                // false.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

}
