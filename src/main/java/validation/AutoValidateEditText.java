/*
 * A compound input field built from a text box, a progress spinner and a status icon, configured
 * from XML attributes. When the field loses focus, validation starts: the spinner appears and the
 * subclass's validateContent runs on a new thread. Its code is then posted back to the main thread
 * and mapped to an icon and a validity value. When the field gains focus, the spinner and icon are
 * hidden and validity is reset to 0.
 */
package validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public abstract class AutoValidateEditText extends RelativeLayout {
    private Drawable customDrawable;
    private Context context;
    private AttributeSet attributes;
    private int defStyleAttr;
    private AutoCompleteTextView textInput;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Holds the code of the status last shown: 0 for none, -1 invalid, 1 check, 2 camera and 255
     * custom.
     */
    private int validity = 0;
    /**
     * Incremented each time a validation starts; a result is applied only if no newer validation
     * began after it.
     */
    private int validationGeneration = 0;

    public AutoValidateEditText(Context context) {
        this(context, null);
    }

    public AutoValidateEditText(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public AutoValidateEditText(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        this.context = context;
        this.attributes = attributes;
        this.defStyleAttr = defStyleAttr;
        customDrawable = null;
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so the three child views below are found among its own
        // children.
        View.inflate(getContext(), R.layout.view_auto_validate_edit_text, this);
        textInput = findViewById(R.id.textInput);

        progressBar = findViewById(R.id.progressBar);

        statusIcon = findViewById(R.id.statusIcon);

        // Passes 0 for both the default style and the default resource, so the defStyleAttr given
        // to the constructor plays no part in these attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.AutoValidateEditText, 0, 0);

        // getDimension returns pixels, so the size is set in pixel units; the fallback converts
        // 18sp to pixels, giving for example 36px at a scaled density of 2.0.
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.AutoValidateEditText_ave_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, getResources().getDisplayMetrics())));

        if (typedArray.getBoolean(R.styleable.AutoValidateEditText_ave_singleLine, false)) {
            textInput.setSingleLine();
        }

        // Without ave_inputType, the field keeps the input type it already has.
        textInput.setInputType(typedArray.getInt(R.styleable.AutoValidateEditText_ave_inputType, textInput.getInputType()));
        InputFilter filters[] = new InputFilter[1];
        // Replaces the field's filters with a single length limit, none when ave_maxLength is
        // absent.
        filters[0] = new InputFilter.LengthFilter(typedArray.getInt(R.styleable.AutoValidateEditText_ave_maxLength, Integer.MAX_VALUE));
        textInput.setFilters(filters);

        // Has to come after every attribute read, because the array is handed back for reuse.
        typedArray.recycle();

        clearStatus();

        textInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    startValidation();
                } else {
                    clearStatus();
                }
            }
        });
    }

    private void startValidation() {
        Log.d("AutoValidateEditText", "statusValidating");
        progressBar.setVisibility(View.VISIBLE);
        // The counter is raised here on the main thread before the worker starts, so the posted
        // result can be compared against it.
        final int generation = ++validationGeneration;


        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so subclass code here must not touch views.
                final int status = validateContent();

                // Views may only be changed on the main thread, so the result is posted to the
                // main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Example: if focus is lost twice quickly, the validations get generations
                        // 1 and 2; when the first result arrives the counter already reads 2, so
                        // that result is dropped.
                        if (generation != validationGeneration) {
                            return;
                        }
                        Log.d("AutoValidateEditText", "Clearing Status");
                        clearStatus();
                        Log.d("AutoValidateEditText", "Status Cleared");
                        Log.d("AutoValidateEditText", "Setting Drawable");
                        // Any code other than -1, 1, 2 and 255 leaves the status cleared, with
                        // validity 0.
                        switch (status) {
                            case -1:
                                showInvalidStatus();
                                Log.d("AutoValidateEditText", "Invalid set");
                                break;
                            case 1:
                                showCheckStatus();
                                Log.d("AutoValidateEditText", "Check set");
                                break;
                            case 2:
                                showCameraStatus();
                                Log.d("AutoValidateEditText", "Camera set");
                                break;
                            case 255:
                                // If setCustomDrawable was never called, the icon is made visible
                                // with no image.
                                setCustom(customDrawable);
                                Log.d("AutoValidateEditText", "Custom set");
                                break;
                            default:
                                clearStatus();
                                break;
                        }


                    }
                });

            }
        });

        workThread.start();
    }

    private void setValidity(int valid) {
        this.validity = valid;
    }

    /**
     * Does not change the generation counter, so a validation that is already running can still
     * show its result afterwards.
     */
    public void clearStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);
        setValidity(0);
        Log.d("AutoValidateEditText", "statusClear");
    }

    public void showCameraStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));
        statusIcon.setVisibility(View.VISIBLE);
        setValidity(2);
    }

    public void showCheckStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_circle_outline_black_24));
        statusIcon.setVisibility(View.VISIBLE);
        setValidity(1);
    }

    public void showInvalidStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_black_24));
        statusIcon.setVisibility(View.VISIBLE);
        setValidity(-1);
    }


    /**
     * Called on a worker thread each time the field loses focus; the code it returns selects the
     * status shown, as mapped in startValidation.
     */
    public abstract int validateContent();

    /**
     * Returns a String copy of the text, while getText returns the live Editable.
     */
    public String getContent() {

        return textInput.getText().toString();

    }

    public Editable getText() {

        return textInput.getText();

    }

    public int getValidity() {
        return validity;
    }

    /**
     * The type bound matches AutoCompleteTextView.setAdapter, which needs an adapter that is both
     * a list adapter and filterable.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T val) {
        textInput.setAdapter(val);
    }

    /**
     * Shows the given drawable at once with validity 255, unlike setCustomDrawable, which only
     * stores the drawable used later when validateContent returns 255.
     */
    public void setCustom(Drawable d) {
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setImageDrawable(d);
        statusIcon.setVisibility(View.VISIBLE);
        setValidity(255);
    }

    public void setCustomDrawable(Drawable d) {
        customDrawable = d;
    }

    /**
     * Enables or disables only the text box; super is not called, so this layout's own enabled
     * state stays unchanged.
     */
    @Override
    public void setEnabled(boolean boo) {
        textInput.setEnabled(boo);
    }

    /**
     * Replaces every filter, including the length limit that was set from ave_maxLength.
     */
    public void setFilters(InputFilter[] iF) {
        textInput.setFilters(iF);
    }

    public void setInputType(int iType) {
        textInput.setInputType(iType);
    }

    public void setText(CharSequence text) {
        textInput.setText(text);
    }

    /**
     * The value is unboxed to float, so passing null throws; it is taken in scaled pixel units,
     * unlike the pixel size set from the attributes.
     */
    public void setTextSize(Float fVal) {
        textInput.setTextSize(fVal);
    }
}
