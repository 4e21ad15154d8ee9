package app.hash;

/**
 * An {@link IntIterator} under the name that some collectors use.
 */
public interface IntCursor extends IntIterator {
}
