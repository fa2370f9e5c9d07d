/*
 * Shows a subscription purchase dialog that loads plan prices and payment availability from the
 * REST API, then lets the user pay by card, by SBP or through Google Play for the chosen period.
 * The view starts in a loading state, and a zipped pair of requests decides whether the content or
 * the error panel appears. When a logged-out user taps card or SBP, the typed email is first
 * looked up on the server, and the result of that lookup decides how checkout is called. Any
 * pending requests are disposed when the view is destroyed.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import app.rest.ApiException;
import app.rest.RestClient;
import app.util.AppUtils;
import auth.AuthManager;
import billing.PayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

import ru.calrerel.allinone.R;
import ru.calrerel.library.rest.model.PaymentInfo;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionResponse;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionType;

public class SubscribeDialogFragment extends DialogFragment {
    private RadioGroup radioGroup;
    private RadioButton monthButton;
    private RadioButton threeMonthButton;
    private RadioButton yearButton;
    /**
     * progressContainer, contentView and errorContainer form the dialog's display states: loading,
     * content and init failure. During an email lookup the progress panel is shown again while the
     * content stays visible.
     */
    private RelativeLayout progressContainer;
    private ScrollView contentView;
    private LinearLayout errorContainer;
    /**
     * These hold the zipped init request and the per-click email lookup so that onDestroyView can
     * cancel them. subscriptionDisposable is replaced on each card or SBP click by a logged-out
     * user.
     */
    private Disposable initDisposable;
    private Disposable subscriptionDisposable;
    private EditText emailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide dialog title
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dialog window background transparent
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.activity_subscribe, container, false);

        progressContainer = view.findViewById(R.id.progress_loader_container);
        // The dialog starts with only the progress panel visible until the init request either
        // delivers its pair or fails.
        progressContainer.setVisibility(View.VISIBLE);
        errorContainer = view.findViewById(R.id.error_message_container);
        errorContainer.setVisibility(View.GONE);
        contentView = view.findViewById(R.id.content);
        contentView.setVisibility(View.GONE);

        radioGroup = view.findViewById(R.id.radioGroup);
        monthButton = view.findViewById(R.id.mthSubscriptionButton);
        threeMonthButton = view.findViewById(R.id.threeMthSubscriptionButton);
        yearButton = view.findViewById(R.id.yearSubscriptionButton);
        Button cardButton = view.findViewById(R.id.cardButton);
        Button sbpButton = view.findViewById(R.id.sbpButton);
        Button googlePlayButton = view.findViewById(R.id.googlePlayButton);
        emailEditText = view.findViewById(R.id.emailEditText);
        TextView emailExplanationText = view.findViewById(R.id.emailExplanationText);

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = s.toString();
                // Card and SBP stay disabled until the typed email is non-empty and passes
                // AppUtils.isValidEmail. This is re-evaluated on every keystroke, so deleting a
                // character can disable them again.
                cardButton.setEnabled(!email.isEmpty() && AppUtils.isValidEmail(email));
                sbpButton.setEnabled(!email.isEmpty() && AppUtils.isValidEmail(email));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Logged-in users skip email entry, because getEmail then takes its value from
        // AuthManager. Logged-out users start with card and SBP disabled until the watcher above
        // enables them.
        if (AuthManager.isLoggedIn()) {
            // Hide email edit
            emailEditText.setVisibility(View.GONE);
            emailExplanationText.setVisibility(View.GONE);
            cardButton.setEnabled(true);
            sbpButton.setEnabled(true);
        } else {
            emailEditText.setVisibility(View.VISIBLE);
            emailExplanationText.setVisibility(View.VISIBLE);
            cardButton.setEnabled(false);
            sbpButton.setEnabled(false);
        }

        // zipWith waits for both the subscription list and the payment info and emits them as one
        // pair, so the content is shown only once both have arrived. An error in either request
        // goes to onInitError instead. subscribeOn puts the requests on the io scheduler
        // regardless of its position in the chain, while observeOn delivers results on the main
        // thread, where views may be touched.
        initDisposable = RestClient.getInstance()
                .getSubscriptions()
                .zipWith(RestClient.getInstance().getPaymentInfo(), Pair::create)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> this.showSubscriptionOptions(cardButton, sbpButton, emailExplanationText, googlePlayButton, pair), throwable -> onInitError(throwable));

        cardButton.setOnClickListener(this::onCardButtonClick);
        sbpButton.setOnClickListener(this::onSbpButtonClick);
        googlePlayButton.setOnClickListener(this::onGooglePlayClick);
        TextView termsOfUseText = view.findViewById(R.id.termsOfUseTextView);
        termsOfUseText.setOnClickListener(this::onTermsClick);
        return view;
    }

    // Show RestApi calls results
    private void showSubscriptionOptions(Button cardButton, Button sbpButton, TextView emailExplanationText, Button googlePlayButton, Pair<Response<SubscriptionResponse>,
                                         Response<PaymentInfo>> pair) {
        // Each half of the pair is checked on its own. A failed price response still lets the
        // payment info hide buttons, and the reverse also holds.
        Response<SubscriptionResponse> subResp = pair.first;

        // First process the subscription response: if it is valid, put the price labels on the period buttons
        if (subResp != null && subResp.isSuccessful()) {
            SubscriptionResponse sub = subResp.body();
            // Success response
            if (sub.status.equalsIgnoreCase("empty")) {
                for (SubscriptionType type : sub.types) {
                    switch (type.days) {
                        case 30:
                            setPriceLabel(monthButton, R.string.subscribe_dialog_one_month, type.description.name, type.description.price);
                            break;
                        case 90:
                            setPriceLabel(threeMonthButton, R.string.subscribe_dialog_three_month, type.description.name, type.description.price);
                            break;
                        case 365:
                            setPriceLabel(yearButton, R.string.subscribe_dialog_year, type.description.name, type.description.price);
                            break;
                    }
                }
            }
        }

        // If the payment info says card/SBP payment is not available, hide the email input and those pay buttons
        Response<PaymentInfo> payInfo = pair.second;
        if (payInfo != null && payInfo.isSuccessful()) {
            PaymentInfo info = payInfo.body();
            // The email field and its explanation are hidden along with the buttons, since they
            // only feed card and SBP checkout. A non-ok status or an unsuccessful response leaves
            // every button as it was.
            if (info.status.equalsIgnoreCase("ok") && !info.canPayByKassaAndroid) {
                emailEditText.setVisibility(View.GONE);
                cardButton.setVisibility(View.GONE);
                sbpButton.setVisibility(View.GONE);
                emailExplanationText.setVisibility(View.GONE);
                googlePlayButton.setText("Оплатить");
            }
        }
        // This is reached for every delivered pair, so the content appears even when both
        // responses were unsuccessful.
        progressContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog window is set to 90% of the screen width, with its height wrapped to the
        // content. On a screen 1080 pixels wide this gives 972 pixels, with any fraction dropped
        // by the int cast.
        this.getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops pending callbacks from touching views after they are destroyed.
        // subscriptionDisposable stays null until the first card or SBP click by a logged-out
        // user.
        if (initDisposable != null) {
            initDisposable.dispose();
        }
        if (subscriptionDisposable != null) {
            subscriptionDisposable.dispose();
        }
        super.onDestroyView();
    }

    private void setPriceLabel(RadioButton button, int periodLabelId, String name, int price) {
        // The string resource is formatted with the price as its first argument and the name as
        // its second.
        String label = getString(periodLabelId, price, name);
        SpannableString spannableString = new SpannableString(label);
        // The bold span covers the price's digit count plus two characters from the start of the
        // label. For a price of 299 it covers the first five characters.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(price).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
    }

    // Init call error handler
    private void onInitError(Throwable throwable) {
        // The loading state is replaced with the error panel. The stack trace goes only to
        // standard error.
        showErrorView();
        throwable.printStackTrace();
    }

    private void showErrorView() {
        contentView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    // Method that handle click on "Pay by Card" button click
    private void onCardButtonClick(View v) {
        // If no period is selected, the click ends here, and the only effect is the toast from
        // getSelectedPeriod.
        String email = getEmail();
        PayManager.SubscriptionPeriod period = getSelectedPeriod();
        if (period == null) {
            return;
        }

        // Logged-in users go straight to bank card checkout with false as the last argument.
        // Logged-out users wait for the email lookup below.
        if (AuthManager.isLoggedIn()) {
            PayManager.getInstance().checkoutBankCard(email, period.getDays(), false);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            // Check the entered email on the server before starting the payment
            if (subscriptionDisposable != null) {
                subscriptionDisposable.dispose();
            }
            subscriptionDisposable = RestClient.getInstance()
                    .getUserInfo(email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> onCardPaymentError(throwable))
                    .doOnComplete(this::hideCardProgress)
                    .subscribe(users -> onCardPaymentSuccess(email, period, users),
                            throwable -> onCardPaymentFailure(email, period, throwable));
        }
    }

    private void onCardPaymentFailure(String email, PayManager.SubscriptionPeriod period, Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException e = (ApiException) throwable;
            // An ApiException with code 106 still starts checkout, passing true as the last
            // argument. Any other code shows a toast, and a throwable that is not an ApiException
            // only has the progress hidden by doOnError.
            if (e.getCode() == 106) {
                // Don't show error, just pay
                PayManager.getInstance().checkoutBankCard(email, period.getDays(), true);
            } else {
                Toast.makeText(requireContext(), "Unexpected error", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onCardPaymentSuccess(String email, PayManager.SubscriptionPeriod period, List<?> users) {
        // An empty result list shows a toast and starts no checkout. One or more entries start
        // checkout with false as the last argument.
        if (users.size() == 0) {
            Toast.makeText(requireContext(), "Invalid data", Toast.LENGTH_LONG).show();
        } else {
            PayManager.getInstance().checkoutBankCard(email, period.getDays(), false);
        }
    }

    private void hideCardProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    private void onCardPaymentError(Throwable throwable) {
        progressContainer.setVisibility(View.GONE);
    }

    private String getEmail() {
        // For a logged-in user, the value passed on as the email is the access token from
        // AuthManager. Otherwise it is the raw field text, which must have passed the watcher's
        // check for the button to be enabled.
        if (AuthManager.isLoggedIn()) {
            return AuthManager.getAccessToken();
        } else {
            return emailEditText.getText().toString();
        }
    }


    // Method that handle click on "Pay in Play Market button" click
    private void onGooglePlayClick(View v) {
        PayManager.SubscriptionPeriod period = getSelectedPeriod();
        // Google Play checkout needs no email, so it requires only a selected period and is not
        // affected by login or by the email watcher.
        if (period != null) {
            PayManager.getInstance().subscribe(period);
        }
    }

    // Method that handle click on "SBP button" click
    private void onSbpButtonClick(View v) {
        String email = getEmail();
        final PayManager.SubscriptionPeriod period = getSelectedPeriod();
        if (period == null) {
            return;
        }

        // This follows onCardButtonClick step for step, but every checkout goes to checkoutSbp and
        // the results go to the SBP handlers below.
        if (AuthManager.isLoggedIn()) {
            PayManager.getInstance().checkoutSbp(email, period.getDays(), false);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            // Check the entered email on the server before starting the payment
            if (subscriptionDisposable != null) {
                subscriptionDisposable.dispose();
            }
            subscriptionDisposable = RestClient.getInstance()
                    .getUserInfo(email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> onSbpPaymentError(throwable))
                    .doOnComplete(this::hideSbpProgress)
                    .subscribe(users -> onSbpPaymentSuccess(email, period, users),
                            throwable -> onSbpPaymentFailure(email, period, throwable));
        }
    }

    private void onSbpPaymentError(Throwable throwable) {
        progressContainer.setVisibility(View.GONE);
    }

    private void onSbpPaymentFailure(String email, PayManager.SubscriptionPeriod period, Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException e = (ApiException) throwable;
            // This uses the same rule as the card path: code 106 starts SBP checkout with true,
            // and other ApiException codes show a toast.
            if (e.getCode() == 106) {
                // Don't show error, just pay
                PayManager.getInstance().checkoutSbp(email, period.getDays(), true);
            } else {
                Toast.makeText(requireContext(), "Unexpected error", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onSbpPaymentSuccess(String email, PayManager.SubscriptionPeriod period, List<?> users) {
        // An empty list only shows a toast; otherwise SBP checkout starts with false.
        if (users.size() == 0) {
            Toast.makeText(requireContext(), "Invalid data", Toast.LENGTH_LONG).show();
        } else {
            PayManager.getInstance().checkoutSbp(email, period.getDays(), false);
        }
    }

    private void hideSbpProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    // Method that handle click on "Terms of use" text
    private void onTermsClick(View v) {
        TermsOfUseDialog dialogFragment = new TermsOfUseDialog();
        // The terms dialog is shown through the child fragment manager, so it is nested under this
        // dialog fragment rather than under the host activity.
        dialogFragment.show(this.getChildFragmentManager(), null);
    }

    private PayManager.SubscriptionPeriod getSelectedPeriod() {
        PayManager.SubscriptionPeriod subscriptionPeriod;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // default branch. Every caller treats the null result as a cancelled click.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.mthSubscriptionButton:
                subscriptionPeriod = PayManager.SubscriptionPeriod.stMonth;
                break;
            case R.id.threeMthSubscriptionButton:
                subscriptionPeriod = PayManager.SubscriptionPeriod.stThreeMonth;
                break;
            case R.id.yearSubscriptionButton:
                subscriptionPeriod = PayManager.SubscriptionPeriod.stYear;
                break;
            default:
                Context context = this.getContext().getApplicationContext();
                if (context != null) {
                    Toast.makeText(context, "Несуществующий тип подписки", Toast.LENGTH_SHORT).show();
                }
                return null;
        }
        return subscriptionPeriod;
    }
}
