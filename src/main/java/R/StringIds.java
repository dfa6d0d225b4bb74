/*
 * Holds a single resource identifier, written in hex, as a compile-time constant.
 */
package R;

public abstract class StringIds {
    public static final int resourceId = 0x7f09040c;
}
