/*
 * Base type for object collections that inherits all behavior from AbstractCollection unchanged.
 */
package collections;

import java.util.AbstractCollection;

public abstract class ObjectSet<E> extends AbstractCollection<E> {
}
