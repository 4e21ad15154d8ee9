package app.hash;

/**
 * Visits the id lists of an {@link IntMap} that groups ids by an int key; returning false stops the walk.
 */
@FunctionalInterface
public interface IntMapVisitor {
  boolean visit(int key, IntBuffer ids);
}
