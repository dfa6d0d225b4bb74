/*
 * Wraps one element in an immutable single-element list, and the Kotlin runtime check asserts that
 * the result is non-null.
 */
package collections;

import java.util.Collections;
import java.util.List;

abstract class CollectionsKt {
    public static final <T> List<T> listOf(T t) {
        List<T> singletonList = Collections.singletonList(t);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }
}
