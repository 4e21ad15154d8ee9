package a.a;

import app.hash.Visitor;

/**
 * A {@link Visitor} under the short name that the caches implement.
 */
@FunctionalInterface
public interface by<V> extends Visitor<V> {
}
