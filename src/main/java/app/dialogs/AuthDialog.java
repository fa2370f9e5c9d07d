/*
 * Login and registration form shown as an untitled dialog 90% of the screen wide. Button presses
 * are not handled here: each one packs the current email and password into AuthCredentials and
 * emits it on a public subject, so the owner must subscribe to registerSubject and loginSubject
 * before the user can act. The forgot-password link instead posts an event on the default
 * EventBus. An optional email passed to newInstance pre-fills the email field, and dismissal is
 * forwarded to a listener the owner may set.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import auth.AuthCredentials;

import app.util.AppUtils;
import app.util.BusEvent;

import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;

import ru.calrerel.allinone.R;

public class AuthDialog extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Hot subjects: a subscriber sees only emissions made after it subscribes, and nothing is
     * validated before emitting, so empty fields are sent as empty strings.
     */
    public PublishSubject<AuthCredentials> registerSubject = PublishSubject.create();
    public PublishSubject<AuthCredentials> loginSubject = PublishSubject.create();

    public static AuthDialog newInstance(String email) {
        AuthDialog authDialog = new AuthDialog();
        // Arguments are attached only for a non-null email; with null the fragment has no
        // arguments and the field starts empty.
        if (email != null) {
            Bundle args = new Bundle();
            args.putString("email", email);
            authDialog.setArguments(args);
        }
        return authDialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources resources = getResources();
        int width = (int) (resources.getDisplayMetrics().widthPixels * 0.9);
        // Height is WRAP_CONTENT, so the dialog grows with the form rather than taking a fixed
        // share of the screen.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View rootView = inflater.inflate(R.layout.auth_dialog, null);
        final EditText email = rootView.findViewById(R.id.email);
        final EditText password = rootView.findViewById(R.id.password);

        final Button btnLogin = rootView.findViewById(R.id.login_button);
        Button btnRegister = rootView.findViewById(R.id.register_button);
        TextView tvForgetPassword = rootView.findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event code 55 with the current email text, which may be empty.
                EventBus.getDefault().post(new BusEvent(55, email.getText().toString()));
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSubject.onNext(new AuthCredentials(email.getText().toString(), password.getText().toString()));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only while attached to an activity; the credentials are
                // emitted either way.
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity());
                }
                loginSubject.onNext(new AuthCredentials(email.getText().toString(), password.getText().toString()));
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field acts as a login press; returning true
                // consumes every editor action, including ones other than Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                }
                return true;
            }
        });

        // Starts as an empty string so the isEmpty test below has a value when there are no
        // arguments.
        String emailText = "";
        if (getArguments() != null) {
            emailText = getArguments().getString("email");
        }
        if (!emailText.isEmpty()) {
            email.setText(emailText);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismissal handling; the listener is optional.
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

}
