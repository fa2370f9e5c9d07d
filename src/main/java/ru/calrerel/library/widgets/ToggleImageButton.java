/*
 * Shows one of two drawables and flips between them when the user taps. The constructor reads the
 * starting state and both image ids from the view's XML attributes and shows the matching image.
 * onTouchEvent records where a press began. On a release within 5 pixels of that point on each
 * axis, it toggles through setChecked, which stores the state and swaps the image.
 */
package ru.calrerel.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

import ru.calrerel.allinone.R;

public class ToggleImageButton extends ImageButton {
    private Boolean checked;
    private int uncheckedResId;
    private int checkedResId;
    private GestureDetector gestureDetector;

    private final int tapSlop = 5;
    private float touchX,touchY;

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * Each axis is checked on its own. A press at (10, 10) released at (14, 15) is a tap, and one
     * released at (16, 10) is not.
     */
    private boolean isWithinTapSlop(float x0,float x1,float y0,float y1) {
        float dx = Math.abs(x0 - x1);
        float dy = Math.abs(y0 - y1);

        if ((dx > this.tapSlop) || (dy > this.tapSlop)) {
            return false;
        } else {
            return true;
        }
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new TapListener());
        // Indices 0 to 2 below are positions within R.styleable.ToggleImageButton. A missing image
        // id reads as 0 and a missing state as false.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton, 0, 0);
        try {
            uncheckedResId = a.getResourceId(1, 0);
            checkedResId = a.getResourceId(2, 0);
            checked = a.getBoolean(0, false);
        } finally {
            // Runs even if a read throws, so the TypedArray is always returned.
            a.recycle();
        }
        this.updateImage();
    }

    public void updateImage() {
        if (checked) {
            this.setImageResource(checkedResId);
        } else {
            this.setImageResource(uncheckedResId);
        }
    }

    public boolean getIsChecked() {
        return this.checked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                float x = event.getX();
                float y = event.getY();

                boolean withinTapSlop = isWithinTapSlop(touchX, x, touchY, y);

                if (withinTapSlop) {
                    // The state flips before super.onTouchEvent runs, so a click handled there
                    // already sees the new value.
                    this.setChecked(!this.checked);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    public void setChecked(boolean aValue) {
        this.checked = aValue;
        this.updateImage();
    }
}
