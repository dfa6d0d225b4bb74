/*
 * Unchecked exception type that has only the default constructor and no fields.
 */
package result;

public final class NoWhenBranchException extends RuntimeException {
}
