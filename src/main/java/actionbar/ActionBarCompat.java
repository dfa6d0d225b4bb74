/*
 * Wraps an appcompat ActionBar so a screen sets its title, icons, background and tabs through one
 * object. Each Tab owns a bar tab built along with it, and turns the bar's tab events into
 * TabCallback calls that receive the wrapper, not the bar tab. Tabs sit in a local list in addTab
 * order, and position lookups index that list, so the list must stay in the order the tabs were
 * put on the bar.
 */
package actionbar;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar as the screens use it: title, icon and display options, and navigation tabs
 * that are collected by addTab and put on the bar by finishSetup (the first one selected). A tab's
 * callback gets the fragment transaction the bar commits.
 */
public class ActionBarCompat {
    public interface TabCallback {
        void onTabSelected(Tab tab, FragmentTransaction transaction);

        void onTabUnselected(Tab tab, FragmentTransaction transaction);

        void onTabReselected(Tab tab, FragmentTransaction transaction);
    }

    public class Tab implements ActionBar.TabListener {
        /**
         * Built during construction with this wrapper as its listener; as an inner class it reads
         * the enclosing bar, which is why tabs come from newTab.
         */
        private final ActionBar.Tab tab = bar.newTab().setTabListener(this);
        /**
         * Must be set before the tab is on the bar, since each event below calls it without a null
         * check.
         */
        private TabCallback callback;

        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        public Tab setTabListener(TabCallback callback) {
            this.callback = callback;
            return this;
        }

        public int getPosition() {
            return tab.getPosition();
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
            // Hands the callback the wrapper, so a receiver can compare it with what getTabAt or
            // getSelectedTab return.
            callback.onTabSelected(this, transaction);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
            callback.onTabUnselected(this, transaction);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
            callback.onTabReselected(this, transaction);
        }
    }

    private final Context context;
    private final ActionBar bar;
    private final List<Tab> tabs = new ArrayList<>();

    public ActionBarCompat(Context context, ActionBar bar) {
        this.context = context;
        this.bar = bar;
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    /**
     * Adds every collected tab in list order on each call, so it runs once, after the last addTab.
     */
    public void finishSetup() {
        for (Tab tab : tabs) {
            bar.addTab(tab.tab);
        }
    }

    public Tab getTabAt(int position) {
        return tabs.get(position);
    }

    public Tab getSelectedTab() {
        // The bar's selected index is used as a list index, which holds only while list order
        // equals bar order; with no selection the bar reports -1 and get throws.
        return tabs.get(bar.getSelectedNavigationIndex());
    }

    public void selectTab(Tab tab) {
        bar.selectTab(tab.tab);
    }

    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public void setDisplayOptions(int options, int mask) {
        bar.setDisplayOptions(options, mask);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setBackgroundRes(int resId) {
        bar.setBackgroundDrawable(ContextCompat.getDrawable(context, resId));
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }

    public void setLogo(int resId) {
        bar.setLogo(resId);
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }
}
