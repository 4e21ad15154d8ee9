package a.a;

import app.hash.Visitor;

/**
 * A {@link Visitor} under the short name that the sample buckets take.
 */
@FunctionalInterface
public interface bh<V> extends Visitor<V> {
}
