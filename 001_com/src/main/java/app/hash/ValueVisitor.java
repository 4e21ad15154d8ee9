package app.hash;

/**
 * {@link IntLongProcedure} under the name that the sparse arrays use: visits index and value;
 * returning false stops the walk.
 */
@FunctionalInterface
public interface ValueVisitor extends IntLongProcedure {
}
