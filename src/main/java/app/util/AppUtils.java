/*
 * Static helpers for display formatting, keyboard hiding, connectivity checks and email
 * validation; each method is independent and keeps no state apart from the public delay field.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.solovyev.android.checkout.Sku;

public class AppUtils {

    public static int defaultDelay = 500;

    public static String formatDate(Date date) {
        // Uses the dd.MM.yyyy pattern in the default locale, and builds a new formatter on each
        // call.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        return formatter.format(date);
    }

    public static Locale getRussianLocale() {
        return new Locale("ru");
    }

    /**
     * Returns "?" for a null Sku. Non-RUB prices keep the store's own price string, while RUB
     * amounts are rebuilt with the ruble sign.
     */
    public static String formatPrice(Sku inApp) {
        if (inApp == null) return "?";
        String priceStr = inApp.price;
        if (inApp.detailedPrice.currency.equals("RUB")) {
            // amount is in micro-units: 1 ₽ = 1000000
            long rub = inApp.detailedPrice.amount / 1000000;
            // Example: 149990000 gives 149 rubles with 990000 left over, and dividing that by
            // 10000 gives 99, printed as 149.99 ₽; digits below a kopeck are dropped.
            long cops = inApp.detailedPrice.amount % 1000000 / 10000;

            if (cops == 0) {
                priceStr = String.format(getRussianLocale(), "%d \u20BD", rub);
            } else
                priceStr = String.format(getRussianLocale(),"%1$d.%2$02d \u20BD", rub, cops);
        }
        return priceStr;
    }

    /**
     * Example: 3725 seconds gives 01:02:05, and hours are not wrapped at 24.
     */
    public static String formatHourMinSec(int seconds) {
        int sec = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        return String.format("%1$02d:%2$02d:%3$02d", hours, minutes, sec);
    }

    public static String formatMinSec(int length) {
        int sec = length % 60;
        // Minutes are not wrapped into hours, so 3725 gives 62:05.
        return String.format("%1$02d:%2$02d", length / 60, sec);
    }

    public static void hideKeyboard (Activity activity) {
        InputMethodManager imm = (InputMethodManager)   activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // When nothing has focus, a new View stands in so there is an object to take a window
        // token from.
        if (focusedView == null) {
            focusedView = new View(activity);
        }
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
