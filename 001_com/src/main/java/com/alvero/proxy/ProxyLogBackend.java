/*
 * Routes the proxy library's log output into the application log at info level.
 */
package com.alvero.proxy;

import com.github.markusbernhardt.proxy.util.Logger;
import com.alvero.util2.log.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public final class ProxyLogBackend implements Logger.LogBackEnd {
  @Override
  public void log(Class<?> caller, Logger.LogLevel level, String message, Object... args) {
    // TRACE and DEBUG are dropped; other messages have their {} placeholders filled from args, and
    // MessageFormatter splits off a trailing Throwable.
    if (level == Logger.LogLevel.TRACE || level == Logger.LogLevel.DEBUG) {
      return;
    }

    FormattingTuple ft = MessageFormatter.arrayFormat(message, args);
    Log.info(ft.getMessage(), ft.getThrowable());
  }
}
