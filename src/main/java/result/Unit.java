/*
 * A single shared value, reached only through instance, whose toString gives "kotlin.Unit".
 */
package result;

public final class Unit {
    public static final Unit instance = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
