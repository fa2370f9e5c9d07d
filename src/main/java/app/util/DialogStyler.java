/*
 * Supplies the Material Dialogs behaviour: it inflates the base dialog layout, paints a rounded
 * background, sizes the window to the screen and, after showing, moves focus to a visible action
 * button. The library calls createView and then getDialogLayout on the same root, so the inflated
 * layout must be a DialogLayout.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogBehavior;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.button.DialogActionButton;
import com.afollestad.materialdialogs.internal.main.DialogLayout;

import ru.calrerel.allinone.R;

/**
 * Базовые стили диалоговых окон
 */

public class DialogStyler implements DialogBehavior {

    @Override
    public void setBackgroundColor(@NonNull DialogLayout dialogLayout, @ColorInt int color, float cornerRadius) {
        // A rounded-rectangle drawable in the given colour replaces the layout background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(color);
        dialogLayout.setBackground(background);
    }

    @Override
    public boolean onDismiss() {
        // Returning false leaves dismissal to the library rather than handling it here.
        return false;
    }

    @Override
    public void onPostShow(@NonNull MaterialDialog dialog) {
        // Focus goes to the negative button when it is shown, otherwise to the positive one.
        // Posting runs requestFocus on a later pass of the button's message queue rather than
        // straight away.
        DialogActionButton btn = DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE);
        if (isButtonShown(btn))
            btn.post(btn::requestFocus);
        else {
            btn = DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE);
            if (isButtonShown(btn))
                btn.post(btn::requestFocus);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public ViewGroup createView(@NonNull Context context, @NonNull Window window, @NonNull LayoutInflater inflater, @NonNull MaterialDialog dialog) {
        // Inflated with no parent, so the root gets no layout params from a container.
        return (ViewGroup) inflater.inflate(R.layout.md_dialog_base, null, false);
    }

    @Override
    public int getThemeRes(boolean dark) {
        return dark ? R.style.MD_Dark : R.style.MD_Light;
    }

    @Override
    public void setWindowConstraints(@NonNull Context context, @NonNull Window window,@NonNull DialogLayout layout, @Nullable Integer maxWidth) {
        // A max width of 0 leaves the window untouched, and null falls back to the
        // md_dialog_max_width dimension below.
        if (maxWidth != null && maxWidth == 0) return;

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager wm = window.getWindowManager();
        if (wm == null)
            return;
        Resources r = context.getResources();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        int verticalMargin = r.getDimensionPixelSize(R.dimen.md_dialog_vertical_margin);
        // Maximum height is the display height minus the vertical margin on both sides.
        layout.setMaxHeight(size.y - (verticalMargin * 2));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps every other window setting and changes only the
        // width.
        params.copyFrom(window.getAttributes());
        int horizontalMargin = r.getDimensionPixelSize(R.dimen.md_dialog_horizontal_margin);
        int maxDialogWidth = size.x - (horizontalMargin * 2);
        // Example: a 1080 px wide display with 32 px margins allows 1016 px, so a 560 px limit
        // wins and the dialog is 560 px wide.
        params.width = Math.min(
                maxWidth != null ? maxWidth : r.getDimensionPixelSize(R.dimen.md_dialog_max_width),
                maxDialogWidth);


        window.setAttributes(params);
    }

    @Override
    public void onPreShow(@NonNull MaterialDialog dialog) {/*NO-OP*/}

    @Override
    public DialogLayout getDialogLayout(ViewGroup dialogRootView) {
        // The root inflated by createView must be a DialogLayout, or this cast throws ClassCastException.
        return (DialogLayout) dialogRootView;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isButtonShown(View view) {
        // A Button counts as shown only when it is visible and its text is not blank; any other
        // view only needs to be visible.
        if (view instanceof Button)
            return view.getVisibility() == View.VISIBLE &&
                    !((Button)view).getText().toString().trim().isEmpty();
        else
            return view.getVisibility() == View.VISIBLE;
    }
}
