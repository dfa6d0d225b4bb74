/*
 * Constant ids of the text box, status icon and progress bar inside the AutoValidateEditText
 * layout.
 */
package validation;

public abstract class ViewIds {
    public static final int textInputId = R.id.textInput;
    public static final int statusIconId= R.id.statusIcon;
    public static final int progressBarId=R.id.progressBar;
}
