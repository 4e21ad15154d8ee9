/*
 * Draws the text of a tree cell according to the node type. A TreeElement appends its own info
 * line. A RefEdge with a field index shows that field, followed by a muted bold " [Self
 * Reference]" when isValidFor(snapshot) holds, and by " of " and the referrer otherwise. An edge
 * with index -1 shows only the referrer object. A StringValue shows its raw value, and any other
 * node is left blank.
 */
package com.alvero.ak.dominators;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.ui.ExtraComparator;
import com.alvero.ui.IconSet;
import com.alvero.ui.ObjectNodeRenderer;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ui.memory.TreeElement;
import com.alvero.ak.alloc.StringValue;
import com.alvero.ak.table.CellState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathNodeRenderer extends ObjectNodeRenderer {
  public PathNodeRenderer(@NotNull IconSet icons, @NotNull HeapSnapshot snapshot, @Nullable ExtraComparator comparator) {
    super(icons, snapshot, false, comparator);
  }

  @Override
  protected final void renderValue(@NotNull CellState<? extends Reference> state) {
    Reference value = state.value;
    if (value instanceof TreeElement) {
      TextLine info = ((TreeElement)value).getInfo();
      info.appendTo(this);
    } else if (value instanceof RefEdge) {
      RefEdge e = (RefEdge)value;
      int referrer = e.getReferrerId();
      int field = e.getFieldIndex();
      if (field != -1) {
        appendField(referrer, field);
        if (e.isValidFor(snapshot)) {
          appendStyled(" [Self Reference]", Style.MUTED_TEXT_BOLD);
        } else {
          appendStyled(" of ", MUTED_TEXT);
          appendObject(referrer);
        }
      } else {
        appendObject(referrer);
      }
    } else if (value instanceof StringValue) {
      String info = ((StringValue)value).getValue();
      append(info);
    }
  }
}
