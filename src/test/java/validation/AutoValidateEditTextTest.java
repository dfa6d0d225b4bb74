package validation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoValidateEditTextTest {

    @Test
    public void showsIconFromValidateContent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoValidateEditText field = new AutoValidateEditText(activity) {
            @Override
            public int validateContent() {
                return getContent().equals("MSCU1234565") ? 1 : -1;
            }
        };
        EditText next = new EditText(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(next);
        activity.setContentView(root);
        ImageView icon = field.findViewById(ViewIds.statusIconId);

        field.setText("MSCU1234565");
        leave(field, next);
        assertEquals(1, field.getValidity());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(DrawableIds.checkIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        field.setText("MSCU1234566");
        leave(field, next);
        assertEquals(-1, field.getValidity());
        assertEquals(DrawableIds.invalidIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Moves focus into the field and out again, then waits for the validation to be shown. */
    private void leave(AutoValidateEditText field, View next) throws InterruptedException {
        field.findViewById(ViewIds.textInputId).requestFocus();
        assertEquals(0, field.getValidity());
        next.requestFocus();
        for (int i = 0; i < 500 && field.getValidity() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
