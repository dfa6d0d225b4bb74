/*
 * Checked exception wrapping a message and cause, also stored in package-visible fields.
 */
package app.api;

public class ApiException extends Exception {

    Throwable cause;
    String message;

    public ApiException(String message, Throwable cause){
        super(message, cause);
        this.cause = cause;
        this.message = message;
    }

}
