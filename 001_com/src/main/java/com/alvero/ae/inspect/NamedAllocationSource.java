/*
 * Table row that displays a fixed description as rich text, with a null parent and the empty heap
 * item, and is flagged through TableMarker.
 */
package com.alvero.ae.inspect;

import com.alvero.ui.RichText;
import com.alvero.ae.tree.TableMarker;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;

public class NamedAllocationSource
  extends ArrayNode
  implements TableMarker
{
  public NamedAllocationSource(@NotNull String description)
  {
    super(null, HeapItem.EMPTY, new RichText(description));
  }
}
