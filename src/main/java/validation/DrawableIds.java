/*
 * Constant ids of the check and invalid icons that AutoValidateEditText shows.
 */
package validation;

public abstract class DrawableIds {
    public static final int checkIcon=R.drawable.ic_check_circle_outline_black_24;
    public static final int invalidIcon=R.drawable.ic_error_outline_black_24;
}
