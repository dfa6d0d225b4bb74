package collections;

/**
 * Base of ObjectSequence. Nothing calls a member of it, so it declares none.
 */
public abstract class AbstractSequence<E> {
}
