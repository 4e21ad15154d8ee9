/*
 * Renders each reference-tree cell from the runtime type of its value. Tagged arrays render their
 * label. Edges render either a field reference or a single object. Described values show their
 * description before the object. Primitive values show array position, field name, type and value.
 * Titled sources show an accented title. performAction passes the cell value to runAction, which
 * runs a TitledSource's callback.
 */
package com.alvero.ak.dominators;

import com.alvero.ThreadLocalBuffers;
import com.alvero.ak.arrayview.ArrayDescriptions;
import com.alvero.ak.arrayview.TitledSource;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ui.Dimens;
import com.alvero.ui.EditHook;
import com.alvero.ui.HeapNodeRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.alloc.DescribedValue;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.ak.arrayview.AbstractTaggedArray;
import com.alvero.reference.FieldRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReferenceRenderer extends HeapNodeRenderer {
  public ReferenceRenderer(@NotNull IconSet iconSet, @NotNull HeapSnapshot snapshot) {
    // Builds a renderer with no edit hook.
    this(iconSet, snapshot, null);
  }

  public ReferenceRenderer(@NotNull IconSet iconSet, @NotNull HeapSnapshot snapshot, @Nullable EditHook editHook) {
    super(iconSet, snapshot, true, editHook);
  }

  @Override
  protected final void customizeCell(@NotNull CellState<? extends Reference> cell) {
    Reference ref = cell.value;
    if (ref instanceof AbstractTaggedArray) {
      ((AbstractTaggedArray)ref).getLabel().renderTo(this);
    }
    else if (ref instanceof RefEdge) {
      RefEdge refEdge = (RefEdge)ref;
      int parentIndex = refEdge.getReferrerId();
      int referrerIndex = refEdge.getFieldIndex();
      // A field index of -1, as made by ObjectListBuilder and ObjectRangeNode, means a direct
      // object reference, so only the object itself is described.
      if (referrerIndex != -1) {
        appendReference(parentIndex, referrerIndex);
        // When isValidFor holds for the snapshot, the edge is labelled as a self reference instead
        // of describing its target.
        if (refEdge.isValidFor(snapshot)) {
          append(" <this>", Style.BOLD_TEXT);
          append(" [Self Reference]", Style.MUTED_TEXT_BOLD);
        }
        else {
          append(" ", normalStyle);
          // The target object is looked up from the referrer index and field index.
          describeNode(snapshot.getRef(parentIndex, referrerIndex));
        }
      }
      else {
        describeNode(parentIndex);
      }
    }
    else if (ref instanceof DescribedValue) {
      DescribedValue value = (DescribedValue)ref;
      append(value.getDescription(), Style.MUTED_TEXT_BOLD);
      appendSpacing(Dimens.SPACING_XS);
      describeNode(value.getCode());
    }
    else if (ref instanceof PrimitiveValue) {
      PrimitiveValue p = (PrimitiveValue)ref;
      int objId = p.getSlot();
      // The element position is printed only for arrays; for other objects the text starts with
      // the field name.
      boolean isArray = snapshot.isArray(objId);
      if (isArray) {
        // Uses a per-thread builder from ThreadLocalBuffers for the element text.
        StringBuilder sb = ThreadLocalBuffers.getBuilder();
        ArrayDescriptions.appendElements(sb, snapshot, objId, p.location);
        append(sb.toString(), normalStyle);
      }
      FieldRef field = p.field;
      if (field != null) {
        // The space is added only when an element position precedes the field name.
        if (isArray) append(" ", normalStyle);
        append(field.getName(), mutedStyle);
      }
      appendSpacing(Dimens.SPACING_XS);
      append("=", normalStyle);
      appendSpacing(Dimens.SPACING_XS);
      // The type name comes from the value's signature through the size calculator and is printed
      // before the value itself.
      append(snapshot.getSizeCalculator().getTypeName(p.getSignature()), Style.MUTED_TEXT);
      append(" ", normalStyle);
      p.appendTo(this);
    }
    else if (ref instanceof TitledSource) {
      TitledSource item = (TitledSource)ref;
      append(item.title, Style.ACCENT_TEXT);
    }
  }

  /**
   * The value is cast to TitledSource unconditionally, so it must be a TitledSource; any other
   * Reference raises ClassCastException.
   */
  protected void runAction(@NotNull DataView<?> view, @NotNull Reference ref) {
    ((TitledSource)ref).callback.run();
  }

  @Override
  protected void performAction(@NotNull DataView view, @NotNull Object value) {
    runAction(view, (Reference)value);
  }
}
