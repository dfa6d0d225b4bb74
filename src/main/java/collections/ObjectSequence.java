/*
 * Base type for object sequences that adds nothing to AbstractSequence.
 */
package collections;

public abstract class ObjectSequence<E> extends AbstractSequence<E> {
}
