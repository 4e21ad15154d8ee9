/*
 * A radio menu item that assigns one TimeSource to a SampleStore. beforeAction sets its check mark
 * from the store's current time source, and choosing the item writes its value into the store.
 */
package com.alvero.ak.allocation;

import com.alvero.graph.SampleStore;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.al.timeline.TimeSource;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class ValueRadioItem extends MenuAction {
  @NotNull
  private final SampleStore<?> source;
  
  @NotNull
  private final TimeSource value;
  
  public ValueRadioItem(@NotNull SampleStore<?> paramSampleStore, @NotNull TimeSource paramTimeSource, String paramString) {
    if (paramSampleStore == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramTimeSource == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    super(MenuAction.Kind.RADIO);
    this.source = paramSampleStore;
    this.value = paramTimeSource;
    setText(paramString);
  }
  
  @Override
  public void beforeAction(@NotNull ActionContext paramActionContext) {
    if (paramActionContext == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    // The check uses reference equality, so among items built for distinct TimeSource values, at
    // most the one identical to the store's current source shows as checked.
    setChecked((this.value == this.source.getTimeSource()));
  }
  
  @Override
  public void performAction(@NotNull ActionContext paramActionContext) {
    if (paramActionContext == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    this.source.setTimeSource(this.value);
  }
}
