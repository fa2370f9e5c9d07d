package auth;

import ru.calrerel.library.wrappers.AppPreferences;

/**
 * The app's identity towards the server. There is no token: the device is known by its app id,
 * and a user by the e-mail stored after login.
 */
public class AuthManager {

    /**
     * The device's app id, sent as appid or deviceId.
     */
    public static String getEmail() {
        return AppPreferences.getAppId();
    }

    /**
     * The logged-in user's e-mail, or an empty string.
     */
    public static String getAccessToken() {
        return AppPreferences.getUserEmail();
    }

    public static boolean isLoggedIn() {
        return !getAccessToken().isEmpty();
    }
}
