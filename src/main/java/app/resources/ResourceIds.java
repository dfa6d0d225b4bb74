/*
 * Holds three view ids from the generated R class as constants under neutral names.
 */
package app.resources;

import com.valnelio.dmsv2.R;

/**
 * Resource ids
 */
public abstract class ResourceIds {
    public static final int firstId = R.id.alternative_drawer;
    public static final int secondId = R.id.tabs_pager;
    public static final int thirdId = R.id.main;
}
