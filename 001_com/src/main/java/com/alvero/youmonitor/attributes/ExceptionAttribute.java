/*
 * Rebuilds a Java exception from parsed attributes, with an optional stack trace and cause chain,
 * and renders it back as text in the usual printed form. create reads class, message, stack and
 * cause, with <unknown> as the class default. appendTo writes the class and message line, then the
 * stack frames, then recurses into the cause after a Caused by prefix.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.youmonitor.parsing.AttributeParserHint;

/**
 * Represents a Java exception
 *
 */
public class ExceptionAttribute implements Attribute {
  @NotNull public final String className;

  @Nullable public final String message;

  @Nullable
  @AttributeParserHint("stack")
  public final StackTraceAttribute stack;
  @Nullable
  @AttributeParserHint("cause")
  public final ExceptionAttribute cause;

  private ExceptionAttribute(@NotNull String className,
                             @Nullable String message,
                             @Nullable StackTraceAttribute stack,
                             @Nullable ExceptionAttribute cause)
  {
    this.className = className;
    this.message = message;
    this.stack = stack;
    this.cause = cause;
  }

  @NotNull
  public static ExceptionAttribute create(@NotNull Attributes attrs) {
    return new ExceptionAttribute(Strings.orDefault(attrs.getStringOrNull("class"), "<unknown>"),
        attrs.getStringOrNull("message"),
        (StackTraceAttribute) attrs.getAttribute("stack"),
        (ExceptionAttribute) attrs.getAttribute("cause"));
  }

  public void appendTo(@NotNull StringBuilder buf) {
    buf.append(className);
    if (message != null) {
      buf.append(": ").append(message);
    }
    buf.append("\n");
    if (stack != null) {
      stack.appendTo(buf);
    }
    // Example: an exception with one cause prints its own header and frames, then a line starting
    // Caused by: that holds the cause's header, followed by the cause's frames.
    if (cause != null) {
      buf.append("Caused by: ");
      cause.appendTo(buf);
    }
  }
}
