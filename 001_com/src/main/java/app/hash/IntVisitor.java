package app.hash;

/**
 * An {@link IntProcedure} under the name that some inspections cast their lambdas to.
 */
@FunctionalInterface
public interface IntVisitor extends IntProcedure {
}
