/*
 * Error record built from parsed attributes: create reads the message string and an optional
 * nested exception attribute stored under the key exception.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.youmonitor.parsing.AttributeParserHint;

/**
 * @see #create(Attributes)
 *
 */
public class ErrorAttribute implements Attribute {
  @NotNull public final String message;
  @Nullable
  @AttributeParserHint("exception")
  public final ExceptionAttribute exception;

  public ErrorAttribute(@NotNull String message, @Nullable ExceptionAttribute exception) {
    this.message = message;
    this.exception = exception;
  }

  @NotNull
  public static ErrorAttribute create(@NotNull Attributes attrs) {
    String message = Strings.notNull(attrs.getStringOrNull("message"));
    // If that key holds a different attribute type, this cast fails with ClassCastException; if
    // the key is absent, the field is null.
    ExceptionAttribute exception = (ExceptionAttribute) attrs.getAttribute("exception");
    return new ErrorAttribute(message, exception);
  }
}
