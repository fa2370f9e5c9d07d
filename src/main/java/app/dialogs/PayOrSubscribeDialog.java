/*
 * Offers either a purchase of one library or a monthly subscription, paid through Google Play, a
 * bank card or SBP. onCreateView loads the library by id, wires the views and starts one request
 * that pairs subscription info with payment info. applyPaymentState then fills in the subscription
 * price, may hide the card and SBP options, and swaps the progress view for the content. At click
 * time the radio group decides whether the subscription or the single library is paid for, and
 * card or SBP clicks from a signed-out user first look the email up on the server. onDestroyView
 * releases the controller and disposes both requests.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.data.DaoHelper;

import app.rest.ApiException;
import app.rest.RestClient;

import app.util.AppUtils;

import auth.AuthManager;

import billing.PayManager;
import billing.PurchaseController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.solovyev.android.checkout.Sku;

import retrofit2.Response;

import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;
import ru.calrerel.library.rest.model.PaymentInfo;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionResponse;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionType;

public class PayOrSubscribeDialog extends androidx.fragment.app.DialogFragment
{
    /**
     * Key for the library id in the arguments, and also the key onCreateView checks in the saved
     * state.
     */
    private static final String ARG_LIBRARY_ID = "arg_library_id";
    private Long libraryId;

    private ScrollView contentView;
    private RelativeLayout progressContainer;
    private LinearLayout errorContainer;

    private RadioGroup paymentTypeGroup;

    /**
     * The paired subscription and payment-info request started in onCreateView; it is disposed in
     * onDestroyView so its callback cannot touch views afterwards.
     */
    private Disposable statusSubscription;
    /**
     * The latest email lookup from a card or SBP click; card and SBP share this field, so a new
     * click of either kind disposes the previous lookup.
     */
    private Disposable paymentSubscription;

    /**
     * Created for the monthly period. Its listener rewrites the subscribe button once product
     * details arrive, and it is released in onDestroyView.
     */
    private PurchaseController purchaseController;
    private EditText emailField;

    public static PayOrSubscribeDialog newInstance(Long libraryId)
    {
        PayOrSubscribeDialog fragment = new PayOrSubscribeDialog();

        Bundle arguments = new Bundle();
        arguments.putLong(ARG_LIBRARY_ID, libraryId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Each payment handler calls this at click time to choose between the subscription flow and
     * the single-library flow.
     */
    private boolean isSubscriptionSelected()
    {
        return paymentTypeGroup.getCheckedRadioButtonId() == R.id.subscriptionButton;
    }

    private void updateSubscribeButton(
        Button subscribeButton,
        Sku productDetails
    )
    {
        String finalPrice = AppUtils.formatPrice(productDetails);
        String subscriptionDesc = String.format(
            AppUtils.getRussianLocale(),
            getString(R.string.pay_or_subscribe_dialog_subscribe_capabilities),
            finalPrice
        );

        // Bolds as many leading characters as the price string has, so only the price is bold when
        // the format puts it at the start; a 7-character price bolds characters 0 to 6.
        SpannableString subscriptionText = new SpannableString(subscriptionDesc);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        subscriptionText.setSpan(boldStyleSpan, 0, finalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscribeButton.setText(subscriptionText);
    }

    private void applyPaymentState(
        Button subscribeButton,
        Button bankPaymentButton,
        Button sbpPaymentButton,
        TextView emailExplanationText,
        Button googlePlaySubscribeButton,
        androidx.core.util.Pair<Response<SubscriptionResponse>, Response<PaymentInfo>> responses
    )
    {
        // Each half of the pair is handled on its own: a failed or null response leaves its part
        // of the screen unchanged, and the content is shown at the end either way.
        Response<SubscriptionResponse> subscriptionResponse = responses.first;
        if (subscriptionResponse != null && subscriptionResponse.isSuccessful())
        {
            SubscriptionResponse subscriptionInfo = subscriptionResponse.body();
            // The server price replaces the button text only when the status is "empty". Only
            // 30-day types count, and if several match, the text from the last one stays.
            if (subscriptionInfo.status.equalsIgnoreCase("empty"))
            {
                for (SubscriptionType type : subscriptionInfo.types)
                {
                    if (type.days == 30)
                    {
                        String description = getString(
                            R.string.pay_or_subscribe_dialog_subscribe_capabilities, String.valueOf(type.description.price)
                        );
                        SpannableString subscriptionText = new SpannableString(description);
                        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
                        // The bold span runs two characters past the price digits, so a price of
                        // 299 bolds characters 0 to 4.
                        subscriptionText.setSpan(boldStyleSpan, 0, String.valueOf(type.description.price).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        subscribeButton.setText(subscriptionText);
                    }
                }
            }
        }

        Response<PaymentInfo> paymentInfoResponse = responses.second;
        if (paymentInfoResponse != null && paymentInfoResponse.isSuccessful())
        {
            PaymentInfo paymentInfo = paymentInfoResponse.body();
            // When the status is ok but canPayByKassaAndroid is false, the email input, the card
            // and SBP buttons and their explanation are hidden, and the relabelled Google Play
            // button is the only way left to pay.
            if (paymentInfo.status.equalsIgnoreCase("ok") && !paymentInfo.canPayByKassaAndroid)
            {
                emailField.setVisibility(View.GONE);
                bankPaymentButton.setVisibility(View.GONE);
                sbpPaymentButton.setVisibility(View.GONE);
                emailExplanationText.setVisibility(View.GONE);
                googlePlaySubscribeButton.setText("Оплатить");
            }
        }
        // Reached whatever the responses said, so the loader goes away once the zipped request
        // succeeds; a failed request goes to onLoadError instead.
        progressContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideLoader()
    {
        progressContainer.setVisibility(View.GONE);
    }

    private void onSbpUsersLoaded(String email, Library library, List<?> list)
    {
        // An empty user list counts as bad data: a toast is shown and no payment starts.
        if (list.size() == 0)
        {
            Toast.makeText(requireContext(), "Invalid data", Toast.LENGTH_LONG).show();
            return;
        }
        if (isSubscriptionSelected())
        {
            // The last argument is false here and true in the 106 branch of onSbpUserLookupFailed;
            // that flag is what tells the two lookup outcomes apart.
            PayManager.getInstance().checkoutSbp(email, PayManager.SubscriptionPeriod.stMonth.getDays(), false);
        }
        else
        {
            PayManager.getInstance().startSbpFlow(library, email, false);
        }
    }

    private void onSbpUserLookupFailed(String email, Library library, Throwable throwable)
    {
        // Code 106 starts the same SBP payment as a found user, but with true as the last
        // argument. Other ApiException codes show a toast, and any other throwable only gets the
        // loader hidden.
        if (throwable instanceof ApiException)
        {
            ApiException exception = (ApiException) throwable;
            switch (exception.getCode())
            {
                case 106:
                    if (isSubscriptionSelected())
                    {
                        PayManager.getInstance().checkoutSbp(email, PayManager.SubscriptionPeriod.stMonth.getDays(), true);
                    }
                    else
                    {
                        PayManager.getInstance().startSbpFlow(library, email, true);
                    }
                    break;
                default:
                    Toast.makeText(requireContext(), "Unexpected error", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onSbpClicked(Library library, View view)
    {
        String email = getEmail();
        // Signed-in users skip the email lookup and pay at once, with false as the last argument.
        if (AuthManager.isLoggedIn())
        {
            if (isSubscriptionSelected())
            {
                PayManager.getInstance().checkoutSbp(email, PayManager.SubscriptionPeriod.stMonth.getDays(), false);
            }
            else
            {
                PayManager.getInstance().startSbpFlow(library, email, false);
            }
        }
        else
        {
            progressContainer.setVisibility(View.VISIBLE);
            // The field holds only the latest lookup; dispose() is called on the previous one before it
            // is replaced.
            if (paymentSubscription != null)
            {
                paymentSubscription.dispose();
            }

            // The lookup runs on the io scheduler and results arrive on the main thread, where the
            // callbacks touch views. The doOn hooks hide the loader on error or completion before
            // the outcome handlers act.
            paymentSubscription = RestClient.getInstance().getUserInfo(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(this::hideLoaderOnFailure)
                .doOnComplete(this::hideLoader)
                .subscribe(
                    list -> onSbpUsersLoaded(email, library, list),
                    throwable -> onSbpUserLookupFailed(email, library, throwable)
                );
        }
    }

    private void onGooglePlayClicked(Library library, View view)
    {
        // The Google Play path needs no email or lookup: it is either the monthly subscription or
        // a one-off purchase of this library.
        if (isSubscriptionSelected())
        {
            PayManager.getInstance().subscribe(PayManager.SubscriptionPeriod.stMonth);
        }
        else
        {
            PayManager.getInstance().buy(library);
        }
    }

    private void onLoadError(Throwable e)
    {
        // Reached when either request of the zipped pair fails; the whole content is replaced by
        // the error container.
        showErrorState();
        e.printStackTrace();
    }

    private void showTermsOfUse(View v)
    {
        TermsOfUseDialog termsOfUseDialog = new TermsOfUseDialog();
        termsOfUseDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Has the same effect as hideLoaderOnFailure. The card lookup uses this pair of hooks, and the
     * SBP lookup uses hideLoaderOnFailure and hideLoader.
     */
    private void hideLoaderOnError(Throwable throwable)
    {
        progressContainer.setVisibility(View.GONE);
    }

    private void hideLoaderOnComplete()
    {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Card counterpart of onSbpUsersLoaded, with the same empty-list rule;
     * onCardUserLookupFailed keeps the same code 106 rule.
     */
    private void onCardUsersLoaded(String email, Library library, List<?> list)
    {
        if (list.size() == 0)
        {
            Toast.makeText(requireContext(), "Invalid data", Toast.LENGTH_LONG).show();
            return;
        }
        if (isSubscriptionSelected())
        {
            PayManager.getInstance().checkoutBankCard(email, PayManager.SubscriptionPeriod.stMonth.getDays(), false);
        }
        else
        {
            PayManager.getInstance().startBankCardFlow(library, email, false);
        }
    }

    private void onCardUserLookupFailed(String email, Library library, Throwable throwable)
    {
        if (throwable instanceof ApiException)
        {
            ApiException exception = (ApiException) throwable;
            switch (exception.getCode())
            {
                case 106:
                    if (isSubscriptionSelected())
                    {
                        PayManager.getInstance().checkoutBankCard(email, PayManager.SubscriptionPeriod.stMonth.getDays(), true);
                    }
                    else
                    {
                        PayManager.getInstance().startBankCardFlow(library, email, true);
                    }
                    break;
                default:
                    Toast.makeText(requireContext(), "Unexpected error", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onCardClicked(Library library, View view)
    {
        String email = getEmail();

        if (AuthManager.isLoggedIn())
        {
            if (isSubscriptionSelected())
            {
                PayManager.getInstance().checkoutBankCard(email, PayManager.SubscriptionPeriod.stMonth.getDays(), false);
            }
            else
            {
                PayManager.getInstance().startBankCardFlow(library, email, false);
            }
        }
        else
        {
            // The loader stays visible until the lookup errors or completes.
            progressContainer.setVisibility(View.VISIBLE);
            if (paymentSubscription != null)
            {
                paymentSubscription.dispose();
            }

            paymentSubscription = RestClient.getInstance().getUserInfo(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(this::hideLoaderOnError)
                .doOnComplete(this::hideLoaderOnComplete)
                .subscribe(
                    list -> onCardUsersLoaded(email, library, list),
                    throwable -> onCardUserLookupFailed(email, library, throwable)
                );
        }
    }

    private void hideLoaderOnFailure(Throwable throwable)
    {
        progressContainer.setVisibility(View.GONE);
    }

    private void showErrorState()
    {
        contentView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * When signed in, the value passed on as the email is the access token from AuthManager. When
     * signed out, it is the field's text, which the text watcher lets reach the card and SBP
     * buttons only when it is a valid address.
     */
    private String getEmail()
    {
        if (AuthManager.isLoggedIn())
        {
            return AuthManager.getAccessToken();
        }
        else
        {
            return emailField.getText().toString();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        // 90% of the screen width, so 1080 px gives 972; the height follows the content.
        getDialog().getWindow().setLayout((int)(width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getDialog().getWindow() != null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // A library id in the saved state takes precedence; without one, the id from newInstance
        // is used.
        libraryId = savedInstanceState == null || !savedInstanceState.containsKey(ARG_LIBRARY_ID)
            ? getArguments().getLong(ARG_LIBRARY_ID) :
            savedInstanceState.getLong(ARG_LIBRARY_ID);
        Library library = DaoHelper.load(Library.class, libraryId);
        View containerView = inflater.inflate(R.layout.pay_or_subscribe_dialog, container, false);
        // With no stored library, the bare layout is returned: no fields are set, no request
        // starts and no listeners are attached, which is why onDestroyView checks
        // purchaseController for null.
        if (library == null)
        {
            return containerView;
        }

        progressContainer = containerView.findViewById(R.id.progress_loader_container);
        // Only the loader is visible at first; applyPaymentState or showErrorState later swaps it
        // for the content or the error.
        progressContainer.setVisibility(View.VISIBLE);

        errorContainer = containerView.findViewById(R.id.error_message_container);
        errorContainer.setVisibility(View.GONE);

        contentView = containerView.findViewById(R.id.content);
        contentView.setVisibility(View.GONE);

        emailField = containerView.findViewById(R.id.emailEditText);
        Button subscribeButton = containerView.findViewById(R.id.subscriptionButton);

        paymentTypeGroup = containerView.findViewById(R.id.radioGroup);

        purchaseController = new PurchaseController(PayManager.SubscriptionPeriod.stMonth);
        purchaseController.setListener(productDetails -> updateSubscribeButton(subscribeButton, productDetails));

        Button bankPaymentButton = containerView.findViewById(R.id.cardButton);
        Button sbpPaymentButton = containerView.findViewById(R.id.cardButtonSbp);

        TextView emailExplanationText = containerView.findViewById(R.id.emailExplanationText);
        // Signed-in users need no email, so the card and SBP buttons start enabled; signed-out
        // users must first type a valid address.
        if (AuthManager.isLoggedIn())
        {
            emailField.setVisibility(View.GONE);
            emailExplanationText.setVisibility(View.GONE);
            bankPaymentButton.setEnabled(true);
            sbpPaymentButton.setEnabled(true);
        }
        else
        {
            emailField.setVisibility(View.VISIBLE);
            emailExplanationText.setVisibility(View.VISIBLE);
            bankPaymentButton.setEnabled(false);
            sbpPaymentButton.setEnabled(false);
        }
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = s.toString();
                // Both buttons follow the text on every change, so clearing the field or typing an
                // invalid address disables them again.
                bankPaymentButton.setEnabled(!email.isEmpty() && AppUtils.isValidEmail(email));
                sbpPaymentButton.setEnabled(!email.isEmpty() && AppUtils.isValidEmail(email));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button googlePlaySubscribeButton = containerView.findViewById(R.id.googlePlayButton);

        // zipWith waits for both requests and delivers them together as one Pair, so
        // applyPaymentState always gets both. If either request fails, onLoadError runs instead.
        statusSubscription = RestClient.getInstance().getSubscriptions()
            .zipWith(RestClient.getInstance().getPaymentInfo(), androidx.core.util.Pair::create)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                responses -> applyPaymentState(
                    subscribeButton,
                    bankPaymentButton,
                    sbpPaymentButton,
                    emailExplanationText,
                    googlePlaySubscribeButton,
                    responses
                ),
                this::onLoadError
            );

        Button payLibraryButton = containerView.findViewById(R.id.payLibraryButton);
        String buyButtonDesc = String.format(AppUtils.getRussianLocale(), getString(
            R.string.pay_or_subscribe_dialog_pay_capabilities), library.getPriceStr(), library.getTitle());

        SpannableString buyButtonText = new SpannableString(buyButtonDesc);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan titleStyleSpan = new StyleSpan(Typeface.BOLD);
        // This is the first place the title occurs in the formatted text. The title span starts
        // one character before it and ends one character after, so a 6-character title at index 20
        // bolds characters 19 to 26.
        int start = buyButtonDesc.indexOf(library.getTitle());
        // The price is bolded from index 0 for its own length, so it is bold only when the format
        // starts with it.
        buyButtonText.setSpan(boldStyleSpan, 0, library.getPriceStr().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyButtonText.setSpan(titleStyleSpan, start - 1, start + library.getTitle().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        payLibraryButton.setText(buyButtonText);

        TextView termsOfUseLink = containerView.findViewById(R.id.termsOfUseTextView);
        termsOfUseLink.setOnClickListener(this::showTermsOfUse);

        bankPaymentButton.setOnClickListener(view -> onCardClicked(library, view));

        sbpPaymentButton.setOnClickListener(view -> onSbpClicked(library, view));

        googlePlaySubscribeButton.setOnClickListener(view -> onGooglePlayClicked(library, view));

        return containerView;
    }

    @Override
    public void onDestroyView()
    {
        // Null when onCreateView returned early because the library was missing.
        if (purchaseController != null)
        {
            purchaseController.release();
        }

        // Disposing here stops pending callbacks from changing views that are being destroyed.
        if (statusSubscription != null)
        {
            statusSubscription.dispose();
        }
        if (paymentSubscription != null)
        {
            paymentSubscription.dispose();
        }
        super.onDestroyView();
    }
}
