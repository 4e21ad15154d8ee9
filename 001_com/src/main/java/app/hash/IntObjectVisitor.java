package app.hash;

/**
 * An {@link IntObjectProcedure} that takes the values as plain objects.
 */
public interface IntObjectVisitor extends IntObjectProcedure<Object> {
}
