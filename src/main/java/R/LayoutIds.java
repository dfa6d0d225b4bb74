/*
 * Holds a single integer resource identifier as a compile-time constant.
 */
package R;

public abstract class LayoutIds {
	public static final int resourceId = 2131493063;
}
