/*
 * Represents an outcome as a plain Object. A failure is a Failure that wraps a non-null Throwable,
 * and any other value counts as success. isFailure tells the two apart by type, and unwrap returns
 * its argument unchanged.
 */
package result;

public abstract class Result implements java.io.Serializable {
    public static final Companion companion = new Companion(null);

    public static boolean isFailure(Object obj) {
        return obj instanceof Failure;
    }

    public static Object unwrap(Object obj) {
        return obj;
    }

    public static final class Failure implements java.io.Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Two failures are equal when their exceptions are equal, compared null-safely through
            // the Kotlin runtime, and hashCode hashes that same exception so it stays consistent
            // with equals.
            return (obj instanceof Failure) && kotlin.jvm.internal.Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
