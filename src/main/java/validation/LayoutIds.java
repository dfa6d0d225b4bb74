/*
 * Constant id of the layout that AutoValidateEditText inflates into itself.
 */
package validation;

public abstract class LayoutIds {
    public static final int layoutId=R.layout.view_auto_validate_edit_text;
}
