package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * A logger object for the code that logs through a field ({@code Log.DEFAULT.info(...)}); it
 * writes through the static {@link com.alvero.util2.log.Log}.
 */
public class Log {
  /**
   * All four names refer to this one instance, so they log alike.
   */
  public static final @NotNull Log DEFAULT = new Log();
  public static final @NotNull Log LOG = DEFAULT;
  public static final @NotNull Log logger = DEFAULT;
  public static final @NotNull Log instance = DEFAULT;

  /**
   * Protected so that subclasses can exist; other code uses DEFAULT.
   */
  protected Log() {
  }

  public void info(@NotNull String message) { com.alvero.util2.log.Log.info(message); }
  public void info(@NotNull String message, @Nullable Throwable throwable) { com.alvero.util2.log.Log.info(message, throwable); }
  public void warn(@NotNull String message) { com.alvero.util2.log.Log.warn(message); }
  public void warn(@NotNull String message, @Nullable Throwable throwable) { com.alvero.util2.log.Log.warn(message, throwable); }
  public void error(@NotNull String message) { com.alvero.util2.log.Log.error(message); }
  public void error(@NotNull String message, @Nullable Throwable throwable) { com.alvero.util2.log.Log.error(message, throwable); }
  public void error(@NotNull Throwable throwable) { com.alvero.util2.log.Log.error(throwable); }
  public void debug(@NotNull String message) { com.alvero.util2.log.Log.debug(message); }
  public void trace(@NotNull String message) { com.alvero.util2.log.Log.trace(message); }
  /** Writes the text as it is, as an info record. */
  public void print(@NotNull String message) { com.alvero.util2.log.Log.info(message); }
}
