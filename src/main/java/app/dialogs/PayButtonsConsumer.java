/*
 * Adapter that lets a Consumer callback drive a payment dialog's buttons: the constructor captures
 * the dialog, its buttons and a text view, and accept hands them, together with the received
 * value, to PayOrSubscribeDialog.handlePaymentsState.
 */
package app.dialogs;

import android.widget.Button;
import android.widget.TextView;

import functions.Consumer;

public final class PayButtonsConsumer implements Consumer {
    public final PayOrSubscribeDialog presenter;
    public final Button cardButton;
    public final Button sbpButton;
    public final Button subscribeButton;
    public final TextView savingMoneyView;
    public final Button googlePlayButton;

    public PayButtonsConsumer(PayOrSubscribeDialog payOrSubscribeDialog, Button button, Button button2, Button button3, TextView textView, Button button4) {
        this.presenter = payOrSubscribeDialog;
        this.cardButton = button;
        this.sbpButton = button2;
        this.subscribeButton = button3;
        this.savingMoneyView = textView;
        this.googlePlayButton = button4;
    }

    @Override
    public final void accept(Object obj) {
        // The value is cast without a check, so a value of any other type raises
        // ClassCastException.
        PayOrSubscribeDialog.handlePaymentsState(presenter, cardButton, sbpButton, subscribeButton, savingMoneyView, googlePlayButton, (androidx.core.util.d_2) obj);
    }
}
