package com.alvero.util2.log;

import com.alvero.ag.log.LogLevel;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Static logging through the program's logger ({@link Logger2}): each record names the class
 * that logged it. Debug and trace records are written in verbose mode only.
 */
public class Log {
  /**
   * Protected so that subclasses can exist; everything here is static.
   */
  protected Log() {
  }

  public static @NotNull Logger2 getInstance() {
    return Logger2.getInstance();
  }

  private static void log(@NotNull LogLevel level, @NotNull String message, @Nullable Throwable throwable) {
    final Logger2 logger = Logger2.getInstance();
    // This class's own name is passed in so the caller found is the code that called into this
    // class.
    String caller = logger.getCallerFinder().getCallerClassName(Log.class.getName());
    // Without a found caller the record is still written, under "<unknown caller>".
    logger.log(level, (caller != null ? caller : "<unknown caller>") + ": " + message, throwable);
  }

  private static @NotNull String messageOf(@NotNull Throwable throwable) {
    // A throwable with no message gives the text "null", so such records never fail.
    return String.valueOf(throwable.getMessage());
  }

  /**
   * Info records go out at the MESSAGE level.
   */
  public static void info(@NotNull String message) { log(LogLevel.MESSAGE, message, null); }
  public static void info(@NotNull String message, @Nullable Throwable throwable) { log(LogLevel.MESSAGE, message, throwable); }
  public static void info(@NotNull Throwable throwable) { log(LogLevel.MESSAGE, messageOf(throwable), throwable); }

  public static void warn(@NotNull String message) { log(LogLevel.WARNING, message, null); }
  public static void warn(@NotNull String message, @Nullable Throwable throwable) { log(LogLevel.WARNING, message, throwable); }
  public static void warn(@NotNull Throwable throwable) { log(LogLevel.WARNING, messageOf(throwable), throwable); }
  public static void warning(@NotNull String message) { warn(message); }
  public static void warning(@NotNull String message, @Nullable Throwable throwable) { warn(message, throwable); }

  public static void error(@NotNull String message) { log(LogLevel.ERROR, message, null); }
  public static void error(@NotNull String message, @Nullable Throwable throwable) { log(LogLevel.ERROR, message, throwable); }
  public static void error(@NotNull Throwable throwable) { log(LogLevel.ERROR, messageOf(throwable), throwable); }

  public static void exception(@NotNull Throwable throwable) { error(throwable); }
  public static void exception(@NotNull String message, @NotNull Throwable throwable) { error(message, throwable); }
  public static void logError(@NotNull Throwable throwable) { error(throwable); }
  public static void logException(@NotNull Throwable throwable) { error(throwable); }
  public static void logThrowable(@NotNull Throwable throwable) { error(throwable); }
  public static void report(@NotNull Throwable throwable) { error(throwable); }

  public static void logMessage(@NotNull String message) { info(message); }

  public static boolean isVerbose() {
    return Logger2.getInstance().isVerbose();
  }

  /**
   * Debug is written at the MESSAGE level, and only while verbose; otherwise the record is dropped
   * before it is formatted.
   */
  public static void debug(@NotNull String message) { if (isVerbose()) log(LogLevel.MESSAGE, message, null); }
  public static void debug(@NotNull String message, @Nullable Throwable throwable) { if (isVerbose()) log(LogLevel.MESSAGE, message, throwable); }
  /**
   * Trace is the same as debug; both depend on the same verbose flag.
   */
  public static void trace(@NotNull String message) { debug(message); }
  public static void trace(@NotNull String message, @Nullable Throwable throwable) { debug(message, throwable); }
}
