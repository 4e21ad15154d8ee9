package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.util2.CommandLine;

import java.util.List;

/** Command lines as one string, quoted as {@link CommandLine} does. */
public final class CommandLines {
  private CommandLines() {
  }

  /** The arguments joined by spaces, each quoted where it needs it. */
  public static @NotNull String join(@NotNull List<? extends CharSequence> arguments) {
    return CommandLine.joinCharSequences(arguments);
  }

  /** The command line split into its arguments, quotes removed. */
  public static @NotNull List<String> split(@NotNull String commandLine) {
    // Uses CommandLine, like join, so both methods share the same quoting rules.
    return CommandLine.splitArgs(commandLine);
  }
}
