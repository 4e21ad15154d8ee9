package app.hash;

/**
 * A {@link LongObjectMap} under the name that the converters and the reverse call tree use; they
 * key it by ids and by pairs packed into a long (ByteCodec.pack), and int keys widen.
 */
public class IntObjectMap2<V> extends LongObjectMap<V> {
  public IntObjectMap2() {
    super();
  }

  /** The values, in no particular order. */
  public Object[] values() {
    return map.values().toArray();
  }
}
