package a.a;

import app.hash.IntObjectProcedure;

/**
 * An {@link IntObjectProcedure} under the short name that the inspections implement.
 */
@FunctionalInterface
public interface an<V> extends IntObjectProcedure<V> {
}
