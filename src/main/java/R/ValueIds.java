/*
 * Holds one integer resource identifier as a static final constant.
 */
package R;

public abstract class ValueIds {
	public static final int resourceId = 2131755387;
}
