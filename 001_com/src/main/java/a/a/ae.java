package a.a;

import app.hash.IntIntProcedure;

/**
 * An {@link IntIntProcedure} under the short name that the heap readers implement.
 */
@FunctionalInterface
public interface ae extends IntIntProcedure {
}
