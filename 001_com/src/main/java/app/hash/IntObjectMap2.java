package app.hash;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntObjectMap} under the name that the converters use.
 */
public class IntObjectMap2<V> extends IntObjectMap<V> {
  public IntObjectMap2() {
    super();
  }

  public IntObjectMap2(final int initialCapacity) {
    super(initialCapacity);
  }

  /** The values, in no particular order. */
  public List<V> values() {
    final List<V> result = new ArrayList<>(size());
    forEachValue(result::add);
    return result;
  }
}
