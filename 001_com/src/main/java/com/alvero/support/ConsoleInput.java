package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/** Lines typed on the console by a user of the command-line tools. */
public final class ConsoleInput {
  /**
   * One shared reader for all calls. A second buffered reader over System.in could take input that
   * this one has not read yet.
   */
  private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  private ConsoleInput() {
  }

  /**
   * The next line without its line end. At the end of input it throws an UncheckedIOException of
   * an EOFException, so that a prompt loop cannot run forever; "" is an empty line.
   */
  public static @NotNull String readLine() {
    try {
      String line = in.readLine();
      if (line == null) {
        // EOFException is an IOException, so the catch below wraps it in UncheckedIOException.
        throw new EOFException("end of input");
      }
      return line;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The number on the next line; -1 where the line holds no number, and 0 (the choice that exits)
   * at the end of input, so that a prompt loop cannot run forever.
   */
  public static int readInt() {
    try {
      String line = in.readLine();
      if (line == null) {
        // End of input gives 0, the exit choice, so a prompt loop stops.
        return 0;
      }
      // Blanks around the number are dropped before parsing.
      Integer value = Strings.parseIntOrNull(line.trim());
      // A typed -1 cannot be told apart from a line that holds no number.
      return value == null ? -1 : value;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
