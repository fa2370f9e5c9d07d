/*
 * TabLayout that can refuse a tab selection by asking a caller-supplied check with the tapped
 * tab's tag. installTabClickHooks walks the tab strip, saves a TabView click listener and puts
 * interceptingClickListener on each TabView. On a click, that listener reads the Tab by reflection
 * and either forwards the click to the saved listener or sets vetoed. The selectTab override then
 * swallows exactly the one selection that follows a vetoed click.
 */
package ru.calrerel.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class SearchTabLayout extends TabLayout {
    /**
     * One field for all tabs: the hook loop overwrites it for each TabView, so it ends up holding
     * the listener read from the last one, and every tab forwards to that listener.
     */
    private View.OnClickListener tabClickListener;
    private CheckSelectTabListener checkListener;
    /**
     * Set on a refused click and cleared by the very next selectTab call, whatever tab that call
     * is for.
     */
    private boolean vetoed;

    public SearchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces each tab view's click listener. If the tab cannot be read by reflection, the click
     * is passed on unchecked; if check returns false, the selection that TabView.performClick makes
     * after this listener is vetoed.
     */
    private View.OnClickListener interceptingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabLayout.Tab tab = null;
            try {
                Field f1 = Class.forName("com.google.android.material.tabs.TabLayout$TabView").getDeclaredField("tab");
                if (f1 != null) {
                    f1.setAccessible(true);
                }
                tab = (Tab) f1.get(v);
                getClickListener(v);
            } catch (NoSuchFieldException e) {
                Log.e("Reflection", "No Such Field.");
            } catch (IllegalAccessException e) {
                Log.e("Reflection", "Illegal Access.");
            } catch (ClassNotFoundException e) {
                Log.e("Reflection", "Class Not Found.");
            }
            // A missing check listener also lets the click through unchecked.
            if (tab != null && checkListener != null) {
                if (checkListener.check(tab.getTag())) {
                    if (tabClickListener != null) {
                        tabClickListener.onClick(v);
                    }
                } else {
                    vetoed = true;
                }
            } else if (tabClickListener != null) {
                tabClickListener.onClick(v);
            }
        }
    };

    /**
     * Reads View.mListenerInfo and then its mOnClickListener through reflection; a missing class
     * or field, an unreadable field or a view with no listener info yields null, after logging.
     */
    private View.OnClickListener readClickListener(View view) {
        Object listenerInfo = null;
        Object listener = null;
        try {
            Field f0 = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            if (f0 != null) {
                f0.setAccessible(true);
                listenerInfo = f0.get(view);
            }
            Field f1 = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
            if (f1 != null && listenerInfo != null) {
                listener = f1.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return listener != null ? (View.OnClickListener) listener : null;
    }

    public View.OnClickListener getClickListener(View v) {
        return readClickListener(v);
    }

    /**
     * Acts only on the TabViews present when called, so call it after the tabs are added; tabs
     * added later keep their own listener. Every direct child is cast to ViewGroup.
     */
    public void installTabClickHooks() {
        for (int i = 0; i < this.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) this.getChildAt(i);
            String className = vg.getClass().getSimpleName();
            if (className.equals("SlidingTabIndicator")) {
                for (int j = 0; j < vg.getChildCount(); j++) {
                    View v = vg.getChildAt(j);
                    Class c = v.getClass();
                    String name = c.getSimpleName();
                    if (name.equals("TabView")) {
                        Log.d("A", c.getName());
                        // This must run before setOnClickListener below, which replaces the
                        // listener being read.
                        tabClickListener = getClickListener(v);

                        v.setOnClickListener(interceptingClickListener);
                    }
                }
            }
        }
    }

    /**
     * Drops the selection of a vetoed click (TabView.performClick selects after its click
     * listener ran); other selections pass.
     */
    @Override
    public void selectTab(Tab tab, boolean updateIndicator) {
        if (vetoed) {
            vetoed = false;
            return;
        }
        super.selectTab(tab, updateIndicator);
    }

    /**
     * Without a listener, every click passes straight through.
     */
    public void setOnCheckSelectTab(CheckSelectTabListener listener) {
        checkListener = listener;
    }

    public interface CheckSelectTabListener {
        boolean check(Object tag);
    }
}
