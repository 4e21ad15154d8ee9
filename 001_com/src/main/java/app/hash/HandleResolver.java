package app.hash;

/**
 * A {@link LongIntMap} under the name that the frame and thread tables use to turn a handle into
 * the id given to it.
 */
public class HandleResolver extends LongIntMap {
  /** The id of the handle, or 0 where it has none. */
  public int resolve(final long handle) {
    return get(handle);
  }
}
