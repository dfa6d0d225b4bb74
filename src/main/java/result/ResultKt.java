/*
 * Builds the failure value that Result.isFailure recognizes, and rejects a null exception before
 * wrapping it.
 */
package result;

public abstract class ResultKt {
    public static final Object failure(Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }
}
