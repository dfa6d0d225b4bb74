/*
 * Holds one integer constant, stringResId, used as a resource id.
 */
package app.res.secondary;

/**
 * R ids.
 */

public abstract class ResourceIdsSecondary {

	public static final int stringResId = 2131297572;
}
