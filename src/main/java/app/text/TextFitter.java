package app.text;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Lets a title shrink its text size to fit its view.
 */
public class TextFitter {

    public static void fit(TextView view) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
