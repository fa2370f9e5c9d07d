/*
 * RelativeLayout that recolors its direct TextView children between two theme colors as its
 * pressed state changes, and reports each drawable state change to an optional listener. Both
 * colors come from attributes in the constructor and default to transparent.
 */
package ru.calrerel.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.calrerel.allinone.R;

public class SubscribeClickableLayout extends RelativeLayout {
    private SubscribeStateListener stateListener;
    private int pressedColor;
    private int normalColor;

    public SubscribeClickableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SubscribeClickableLayout,
                0, 0);

        try {
            // Indexes 0 and 1 are the first two attributes of the SubscribeClickableLayout
            // styleable, in its declared order; an unset attribute yields Color.TRANSPARENT.
            normalColor = typedArray.getColor(0, Color.TRANSPARENT);
            pressedColor = typedArray.getColor(1, Color.TRANSPARENT);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        // The listener runs before the text colors change and before super updates the drawables.
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }

        /** Change child textview text color */
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Only direct TextView children are recolored; TextViews nested inside child layouts
            // keep their color.
            if (childView instanceof TextView) {
                if (isPressed()) {
                    ((TextView) childView).setTextColor(pressedColor);
                } else {
                    ((TextView) childView).setTextColor(normalColor);
                }
            }
        }

        super.drawableStateChanged();
    }

    /**
     * This Listener will call every time in drawableStateChanged
     */
    public void setOnChangeDrawableState(SubscribeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Listener which call every time in drawableStateChanged
     */
    public interface SubscribeStateListener {
        public void onStateChanged(View view);
    }
}
