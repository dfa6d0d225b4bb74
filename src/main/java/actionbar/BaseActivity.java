package actionbar;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' base activity: an AppCompatActivity whose action bar is reached as an ActionBarCompat. */
public class BaseActivity extends AppCompatActivity {
    private ActionBarCompat actionBarCompat;

    /** The action bar with tabs, or null when the theme has none. */
    public ActionBarCompat getActionBarCompat() {
        if (actionBarCompat == null && getSupportActionBar() != null) {
            actionBarCompat = new ActionBarCompat(this, getSupportActionBar());
        }
        return actionBarCompat;
    }
}
