/*
 * Draws one row of a heap reference tree. Tree nodes render their own label, and named values show
 * their text. A field reference with a real field index shows the field name, followed either by a
 * self-reference marker or by " of " and the referrer object. A field reference with index -1
 * shows only the object. Items of any other type draw nothing.
 */
package com.alvero.roots.view;

import com.alvero.ae.methodlist.NamedValue;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ExtraComparator;
import com.alvero.ui.HeapObjectRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowListener;
import com.alvero.ui.TextStyle;

public final class ReferenceNodeRenderer extends HeapObjectRenderer {
  public ReferenceNodeRenderer(
      @NotNull IconSet icons,
      @NotNull Heap heap,
      @Nullable ExtraComparator extraComparator) {
    super(icons, heap, false, extraComparator);
  }

  /** With a row listener that decorates the rows (the path panel's field filter). */
  public ReferenceNodeRenderer(@NotNull IconSet icons, @NotNull Heap heap, @Nullable RowListener rowListener) {
    super(icons, heap, false, rowListener);
  }

  /** The " of " between a field and its referrer. */
  private final TextStyle secondaryStyle = TextStyle.SECONDARY;

  /** The heap a self reference is checked against. */
  private final Heap contextObject = snapshot;

  /**
   * Thin wrappers that delegate to the HeapObjectRenderer methods for writing a field name and an
   * object's details.
   */
  private void appendField(int referrerIndex, int fieldIndex) { appendReferenceName(referrerIndex, fieldIndex); }

  private void appendObject(int objectIndex) { appendObjectDetails(objectIndex); }

  @Override
  protected final void renderNode(@NotNull ActionContext<? extends HeapItem> context) {
    HeapItem node = context.value;
    if (node instanceof AbstractNode) {
      ((AbstractNode) node).getLabel().renderTo(this);
    } else if (node instanceof FieldRef) {
      FieldRef path = (FieldRef) node;
      int referrerIndex = path.getReferrerIndex();
      int fieldIndex = path.getFieldIndex();
      if (fieldIndex != -1) {
        appendField(referrerIndex, fieldIndex);
        // When the reference matches the heap held in contextObject, the marker replaces the " of
        // referrer" part.
        if (path.matches(contextObject)) {
          addText(" [Self Reference]", TextStyle.SELF_REFERENCE);
        } else {
          addText(" of ", secondaryStyle);
          appendObject(referrerIndex);
        }
      } else {
        // Field index -1, as produced by GcRootsView.toNodes, is an entry for the object itself,
        // so there is no field name to write.
        appendObject(referrerIndex);
      }
    } else if (node instanceof NamedValue) {
      NamedValue nodeInfo = (NamedValue) node;
      append(nodeInfo.getValue());
    }
  }
}
