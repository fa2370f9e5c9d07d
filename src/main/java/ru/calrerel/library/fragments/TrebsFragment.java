/*
 * Shows a fixed web page inside a WebView with a loading bar, a back arrow in the host toolbar,
 * and a share action. onCreateView builds the view and hooks in two clients: a WebViewClient that
 * toggles the loader and toolbar on each page, and a WebChromeClient that feeds load progress to
 * the bar. It then opens TREBS_URL. onActivityCreated stores the host toolbar, which
 * onPageFinished later reads. The share menu action takes the page address, makes sure it carries
 * the partner parameter, drops a slash before the query, and hands the address to the system share
 * chooser.
 */
package ru.calrerel.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import java.lang.ref.WeakReference;

import ru.calrerel.allinone.R;

import app.screens.BaseFragment;

import ui.toolbar.ToolbarOwner;

public class TrebsFragment extends BaseFragment {

    /**
     * Start page, and also the address that is shared when the view has no address yet.
     */
    private static final String TREBS_URL = "https://zapiski.elitsy.ru?partner=examplepartner";

    private ProgressBar progressBar;
    private WebView webView;
    private WeakReference<Toolbar> toolbarRef;

    public static BaseFragment newInstance() {
        return new TrebsFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.top_tab_layout_trebs;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Context context = getContext();
        Toolbar toolbar = null;
        if (context instanceof ToolbarOwner) {
            toolbar = ((ToolbarOwner) context).getToolbar();
        }
        // Held weakly so the fragment does not keep the host's toolbar alive; it is stored even
        // when null, so toolbarRef.get() gives null when the host is not a ToolbarOwner.
        toolbarRef = new WeakReference<>(toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.trebs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.trebs_online, container, false);

        progressBar = rootView.findViewById(R.id.loader);

        webView = rootView.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same view, so each step adds to the history that
                // canGoBack checks in onPageFinished.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                Toolbar toolbar = toolbarRef.get();
                if (toolbar != null) {
                    // Show a back arrow while the web view has history, otherwise restore the toolbar
                    if (webView.canGoBack()) {
                        toolbar.setNavigationIcon(R.mipmap.back);
                        toolbar.setNavigationOnClickListener(v -> webView.goBack());
                    } else {
                        // getContext() returns null once the fragment is detached, and a page can
                        // finish loading after that.
                        if (getContext() != null) {
                            ((ToolbarOwner) getContext()).reset();
                        }
                    }
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100 while the page loads, matching the bar's steps.
                progressBar.setProgress(progress);
            }
        });
        webView.loadUrl(TREBS_URL);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_trebs_share) {
            if (getActivity() != null) {
                // Before the first page starts there is no address yet: the start page is shared
                String currentUrl = webView.getUrl() != null ? webView.getUrl() : TREBS_URL;
                final String partner = "partner";
                // Make sure the shared link carries the partner parameter
                if (!"examplepartner".equals(Uri.parse(currentUrl).getQueryParameter(partner))) {
                    currentUrl = Uri.parse(currentUrl)
                            .buildUpon()
                            .appendQueryParameter(partner, "examplepartner")
                            .build()
                            .toString();
                }

                // Drop the slash that ends the path: "https://host/?partner=x" gives
                // "https://host?partner=x"
                final StringBuilder stringBuilder = new StringBuilder(currentUrl);
                int pathEnd = currentUrl.indexOf('?') < 0 ? currentUrl.length() : currentUrl.indexOf('?');
                if (pathEnd > 0 && currentUrl.charAt(pathEnd - 1) == '/') {
                    stringBuilder.deleteCharAt(pathEnd - 1);
                }

                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setChooserTitle("Поделиться")
                        .setText(stringBuilder.toString())
                        .startChooser();
            }
            // The share item is consumed even when no activity is attached; other items return
            // false so other handlers can take them.
            return true;
        }
        return false;
    }
}
