/*
 * Hyperlink that also serves as a HeapItem, carrying a fixed name plus a callback and a count that
 * can be set after construction.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.ui.inspect.Hyperlink;

public class TaskHolder extends Hyperlink
  implements HeapItem
{
  public final String name;
  public Runnable callback;
  public int count;
  
  public TaskHolder(@NotNull String name)
  {
    this.name = name;
  }
}
