/*
 * Button whose text color switches between a default and a pressed color on each drawable state
 * change. The colors are read from the same styleable as SubscribeClickableLayout, and an optional
 * listener is told of every state change.
 */
package ru.calrerel.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import ru.calrerel.allinone.R;

public class ThinButton extends AppCompatButton {
    private SubscribeClickableLayout.SubscribeStateListener stateListener;
    private int pressedColor;
    private int defaultColor;

    public ThinButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SubscribeClickableLayout,
                0, 0);

        try {
            // Index 0 is the default color and index 1 the pressed one; both are transparent when
            // the attribute is missing.
            defaultColor = typedArray.getColor(0, Color.TRANSPARENT);
            pressedColor = typedArray.getColor(1, Color.TRANSPARENT);
        } finally {
            typedArray.recycle();
        }
    }

    /////////////////////////////////////////////////
    // Private Methods
    private void updateTextColor(boolean isPressed) {
        if (isPressed) {
            setTextColor(pressedColor);
        } else {
            setTextColor(defaultColor);
        }
    }

    @Override
    protected void drawableStateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }

        // The text color follows isPressed() here, and this is the only place the stored colors
        // are applied.
        updateTextColor(isPressed());
        super.drawableStateChanged();
    }

    /**
     * This Listener will call every time in drawableStateChanged
     */
    public void setOnChangeDrawableState(SubscribeClickableLayout.SubscribeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Takes a color resource id and resolves it now; the text changes only on the next drawable
     * state change, since only drawableStateChanged applies the color.
     */
    public void setTextDefaultColor(@ColorRes int color) {
        this.defaultColor = ContextCompat.getColor(getContext(), color);
    }

    public void setTextPressedColor(@ColorRes int color) {
        this.pressedColor = ContextCompat.getColor(getContext(), color);
    }
}
