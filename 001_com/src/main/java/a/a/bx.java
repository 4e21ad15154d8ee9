package a.a;

import app.hash.BiVisitor;

/**
 * A {@link BiVisitor} under the short name that the caches implement.
 */
@FunctionalInterface
public interface bx<K, V> extends BiVisitor<K, V> {
}
