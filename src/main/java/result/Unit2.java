package result;

/**
 * The constructor is private, so instance is the only object and identity comparison is enough.
 */
public final class Unit2 {
    public static final Unit2 instance = new Unit2();

    private Unit2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
