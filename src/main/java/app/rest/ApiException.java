/*
 * Checked exception that carries an integer code next to its message.
 */
package app.rest;

public class ApiException extends Exception {
    private int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
