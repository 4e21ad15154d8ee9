package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.util.logging.LogLevel;
import com.alvero.util.logging.LogUtil;

import java.util.Date;

/**
 * Writes the messages of a helper process (such as the attacher) to standard output, where the
 * process that started it collects them. Each line is prefixed with the logger's name; unless the
 * simple form is asked for, a timestamp goes first.
 */
public final class NamedLogger {
  private final @NotNull String name;
  private final boolean simple;

  public NamedLogger(@NotNull String name, boolean simple) {
    this.name = name;
    this.simple = simple;
  }

  public synchronized void log(@NotNull String message) {
    String line = "[" + name + "] " + message;
    System.out.println(simple ? line : LogUtil.format(new Date(), LogLevel.MESSAGE, line, null));
    System.out.flush();
  }
}
