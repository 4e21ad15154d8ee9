package app.hash;

/**
 * An {@link IntObjectProcedure} under the name that some inspections cast their lambdas to.
 */
@FunctionalInterface
public interface IntMapCallback<V> extends IntObjectProcedure<V> {
}
