package a.a;

import app.hash.IntProcedure;

/**
 * An {@link IntProcedure} under the short name that the heap readers cast their lambdas to.
 */
@FunctionalInterface
public interface ao extends IntProcedure {
}
