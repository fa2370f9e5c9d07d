package auth;

/**
 * E-mail and password entered for a login or a registration. The password may be null.
 */
public class AuthCredentials {
    public final String email;
    public final String password;

    public AuthCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
