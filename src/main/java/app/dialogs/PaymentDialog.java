/*
 * Builds an AlertDialog around a single e-mail field. OK trims the text and passes it to the
 * listener only if AppUtils.isValidEmail accepts it. Both buttons close the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import ru.calrerel.allinone.R;

/**
 * Asks for the payer's e-mail before a card or SBP payment of a user who is not logged in, and
 * passes a valid address to the listener.
 */
public class PaymentDialog extends DialogFragment {

    public interface OnEmailListener {
        void onEmail(String email);
    }

    /**
     * Not saved with the fragment, so after recreation it is null until set again, and OK then
     * does nothing.
     */
    private OnEmailListener onEmailListener;

    public void setOnEmailListener(OnEmailListener onEmailListener) {
        this.onEmailListener = onEmailListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText emailField = new EditText(requireContext());
        // The id lets the typed text be saved and restored with the view state.
        emailField.setId(R.id.email);
        emailField.setHint(R.string.enter_email_dialog_hint);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.enter_email_dialog_header)
                .setView(emailField)
                .setPositiveButton(R.string.enter_email_dialog_ok, (dialog, which) -> {
                    String email = emailField.getText().toString().trim();
                    // An invalid address or a missing listener is dropped silently, and the dialog
                    // still closes.
                    if (onEmailListener != null && AppUtils.isValidEmail(email)) {
                        onEmailListener.onEmail(email);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }
}
