/*
 * WebView that replaces the text-selection menu with its own copy, play-from-position and share
 * actions and gets the selected text from page JavaScript. A menu tap stores the ActionMode,
 * registers a callback under a random numeric id and loads a javascript: URL that calls the page's
 * getSelectionText() and hands the id and text back through the CustomWebView bridge. The bridge
 * looks up the callback, posts it to the Handler and drops the id. The posted task runs the
 * callback and then finishes the stored ActionMode.
 */
package ru.calrerel.library.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ru.calrerel.allinone.R;

import app.util.ResultCallback;

public class CalrerelWebView extends WebView {
    // Synchronized: evaluateSelection adds on the UI thread, the bridge reads and removes on its own.
    private Map<BigInteger, ResultCallback> callbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, normally
     * the UI thread, so bridge results posted here run where view, clipboard and Toast calls are
     * allowed.
     */
    private Handler handler = new Handler();
    private ClipboardManager clipboard;
    private ActionMode actionMode;
    private ResultCallback playFromPositionCallback;
    private ResultCallback sharePositionCallback;

    public CalrerelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setBackgroundColor(Color.TRANSPARENT);
        // The name CustomWebView must match the window.CustomWebView object called by the script
        // in evaluateSelection.
        addJavascriptInterface(new JsBridge(), "CustomWebView");
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private class JsBridge {
        @JavascriptInterface
        public void onGetSelection(String id, String result) {
            // The id arrives as the decimal string that evaluateSelection wrote; BigInteger
            // compares by value, so the parsed key finds the stored entry.
            BigInteger key = new BigInteger(id);
            final ResultCallback callback = callbacks.get(key);
            if (callback != null) {
                // A null entry, stored when play or share was tapped before its setter ran, posts
                // nothing, so the action mode stays open.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                        //finish action mode
                        if (actionMode != null) actionMode.finish();

                    }
                });

            }
            // The id is removed whether or not a callback was found, so each id is single-use.
            callbacks.remove(key);
        }
    }

    private void evaluateSelection(ResultCallback callback) {
        // A 32-bit non-negative random value, from 0 to 4294967295, keys the pending request; for
        // example 305419896 goes into the script as "305419896" and returns as the id argument.
        BigInteger id = new BigInteger(32, new Random(System.currentTimeMillis()));
        callbacks.put(id, callback);
        loadUrl("javascript:window.CustomWebView.onGetSelection(\""+ id.toString() +"\",getSelectionText());");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public void copySelection(ActionMode m) {
        actionMode = m;
        evaluateSelection(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ClipData clip = ClipData.newPlainText("EWebView", result.toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), "Текст был скопирован", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the callback from setOnClickPlayFromPosition with the selected text; if none was set,
     * null is registered and the bridge only drops the id.
     */
    public void playFromPosition(ActionMode m) {
        actionMode = m;
        evaluateSelection(playFromPositionCallback);
    }

    public void shareSelection(ActionMode m) {
        actionMode = m;
        evaluateSelection(sharePositionCallback);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * The caller's callback is ignored and replaced by ActionModeCallback, so the selection bar
     * shows this view's menu; with no parent, no mode starts and null is returned.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) return null;
        return parent.startActionModeForChild(this, new ActionModeCallback());
    }

    /**
     * The call the system makes from API 23 on; the same swap, keeping the requested type.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ViewParent parent = getParent();
        if (parent == null) return null;
        return parent.startActionModeForChild(this, new ActionModeCallback(), type);
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Log.i("EWebView", "Create Action Mode");
            mode.getMenuInflater().inflate(R.menu.actions_prayer_text, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Log.i("EWebView", "Prepare Action Mode");
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.i("EWebView", "Action Item Clicked");
            actionMode = mode;
            if (item.getItemId() == R.id.menu_copy) {
                copySelection(actionMode);
            }
            if (item.getItemId() == R.id.menu_play_from_position) {
                playFromPosition(actionMode);
            }
            if (item.getItemId() == R.id.menu_share_prayer) {
                shareSelection(actionMode);
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.i("EWebView", "Action Mode Destroy");
            // Clearing the field keeps a late bridge result from finishing a mode that is already
            // gone.
            actionMode = null;
            clearFocus();
        }
    }

    public void setOnClickPlayFromPosition(ResultCallback callback) {
        playFromPositionCallback = callback;
    }

    public void setOnShareFromPosition(ResultCallback callback) {
        sharePositionCallback = callback;
    }
}
