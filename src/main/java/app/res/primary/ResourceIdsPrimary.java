/*
 * Holds one integer constant, layoutId, used as a resource id.
 */
package app.res.primary;

/**
 * R ids.
 */

public abstract class ResourceIdsPrimary {

	public static final int layoutId = 2131297570;
}
