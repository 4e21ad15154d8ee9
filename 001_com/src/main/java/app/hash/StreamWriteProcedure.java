package app.hash;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes each visited int to an object stream; the first write failure stops the walk and is
 * kept in {@link #failure}.
 */
final class StreamWriteProcedure implements IntProcedure {
  private final ObjectOutputStream stream;
  IOException failure;

  StreamWriteProcedure(final ObjectOutputStream stream) {
    this.stream = stream;
  }

  @Override
  public boolean execute(final int value) {
    try {
      stream.writeInt(value);
      return true;
    }
    catch (IOException e) {
      // The caller must check failure after the walk, because a false return alone does not say
      // why the walk stopped.
      failure = e;
      return false;
    }
  }
}
