/*
 * Event type registered under the shutdownExit key that holds an optional stack trace filled from
 * the stack attribute.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.StackTraceAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

public class ShutdownExitEvent extends Event {
  @AttributeParserHint("stack")
  @Nullable
  public StackTraceAttribute stackTrace;
  
  public ShutdownExitEvent(long time) {
    super(time);
    throw new UnsupportedOperationException();
  }
  
  @NotNull
  @Override
  public String describe() {
    throw new UnsupportedOperationException();
  }
  
  @NotNull
  @Override
  public String getDisplayName() {
    throw new UnsupportedOperationException();
  }
}
