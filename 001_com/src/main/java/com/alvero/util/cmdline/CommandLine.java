package com.alvero.util.cmdline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.PrintStream;

/**
 * Command-line arguments in the form {@code --name=value} options followed by plain arguments.
 * Arguments are kept in their given order; options are looked up by name.
 */
public final class CommandLine {
  private final @NotNull String[] args;
  private @Nullable String usage;

  public CommandLine(@NotNull String[] args) {
    // Cloned, so later changes to the caller's array do not alter these arguments.
    this.args = args.clone();
  }

  public void setUsage(@Nullable String usage) {
    this.usage = usage;
  }

  public void printUsage(@NotNull PrintStream out) {
    if (usage != null) {
      out.println(usage);
    }
  }

  public boolean isEmpty() {
    return args.length == 0;
  }

  public int getArgumentCount() {
    return args.length;
  }

  /**
   * The index must lie in 0 to getArgumentCount() - 1, or the array access throws.
   */
  public @NotNull String getArgument(int index) {
    return args[index];
  }

  /**
   * Value of the first {@code name=value} argument, or null when no argument gives it. A bare
   * {@code name} with no value is an error.
   */
  public @Nullable String getNullableOptionValue(@NotNull String name) {
    for (String arg : args) {
      // An exact match means the option was given with no "=value" part.
      if (arg.equals(name)) {
        throw new OptionException("Value of " + name + " must be specified as " + name + "=<value>");
      }
      // Matching on name plus "=" keeps "--n" from matching "--nodes=3"; "--n=5" gives "5".
      if (arg.startsWith(name + "=")) {
        // Everything after the first "=", so "--opt=a=b" gives "a=b".
        return arg.substring(name.length() + 1);
      }
    }
    return null;
  }

  public @NotNull String getOptionValue(@NotNull String name, @NotNull String defaultValue) {
    String value = getNullableOptionValue(name);
    return value == null ? defaultValue : value;
  }

  public int getIntOptionValue(@NotNull String name, int defaultValue) {
    String value = getNullableOptionValue(name);
    if (value == null) {
      return defaultValue;
    }
    try {
      // Trimmed first, so " 42 " parses as 42.
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      // Rethrown as OptionException, so a bad number is reported like a missing value.
      throw new OptionException("Invalid value of " + name + ": " + value);
    }
  }

  public static final class OptionException extends RuntimeException {
    public OptionException(@NotNull String message) {
      super(message);
    }
  }
}
