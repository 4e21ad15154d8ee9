/*
 * Renders each heap tree item as one row of styled text and picks the layout from the item's
 * runtime type. Generic nodes render through their source. References show a field name with the
 * target object or a self-reference mark. Indexed descriptions show their label and object,
 * primitive values show owner, field, type and value, and task holders show their name.
 * runDeferred runs the callback of a task holder item.
 */
package com.alvero.roots.view;

import com.alvero.ThreadLocalBuffers;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.inspect.ObjectNames;
import com.alvero.ae.inspect.TaskHolder;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.IndexedDescription;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.DpiScale;
import com.alvero.ui.HeapObjectRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowListener;
import com.alvero.ui.TextStyle;

public final class ValueTextRenderer extends HeapObjectRenderer
{
  public ValueTextRenderer(@NotNull IconSet iconSet, @NotNull Heap snapshot)
  {
    this(iconSet, snapshot, null);
  }

  public ValueTextRenderer(@NotNull IconSet iconSet, @NotNull Heap snapshot, @Nullable RowListener rowListener)
  {
    super(iconSet, snapshot, true, rowListener);
  }

  @Override
  protected final void renderValue(@NotNull ActionContext<? extends HeapItem> context)
  {
    HeapItem value = context.value;
    if (value instanceof AbstractNode)
    {
      AbstractNode abstractNode = (AbstractNode)value;
      abstractNode.getSource().render(this);
    }
    else if (value instanceof FieldRef)
    {
      FieldRef fieldRef = (FieldRef)value;
      int referrerIndex = fieldRef.getReferrerIndex();
      int fieldIndex = fieldRef.getFieldIndex();
      // Field index -1 marks a reference to a whole object, as built by ObjectGroup and
      // ObjectListBuilder, so only that object is described.
      if (fieldIndex != -1)
      {
        appendReferenceName(referrerIndex, fieldIndex);
        // When fieldRef.matches(snapshot) holds, the row shows the self-reference labels instead
        // of resolving and describing the referenced object.
        if (fieldRef.matches(snapshot))
        {
          addText(" <this>", TextStyle.activeTab);
          addText(" [Self Reference]", TextStyle.selectedTab);
        }
        else
        {
          addText(" ", valueStyle);
          appendObjectDetails(snapshot.getReference(referrerIndex, fieldIndex));
        }
      }
      else {
        appendObjectDetails(referrerIndex);
      }
    }
    else if (value instanceof IndexedDescription)
    {
      IndexedDescription idValue = (IndexedDescription)value;
      addText(idValue.getDescription(), TextStyle.selectedTab);
      addSpacer(DpiScale.SMALL);
      appendObjectDetails(idValue.getIndex());
    }
    else if (value instanceof FormattedValue)
    {
      FormattedValue formattedValue = (FormattedValue)value;
      final int slotIndex = formattedValue.getSlotIndex();
      // The owner's name is shown only when the slot index is valid in this snapshot. The
      // separating space below appears only when both the name and the field are present.
      final boolean hasName = snapshot.isValidIndex(slotIndex);
      if (hasName)
      {
        StringBuilder buffer = ThreadLocalBuffers.getStringBuilder();
        ObjectNames.appendIndexAt(buffer, snapshot, slotIndex, formattedValue.tag);
        addText(buffer.toString(), valueStyle);
      }
      if (formattedValue.fieldInfo != null)
      {
        if (hasName)
        {
          addText(" ", valueStyle);
        }
        addText(formattedValue.fieldInfo.getName(), typeStyle);
      }
      addSpacer(DpiScale.SMALL);
      addText("=", valueStyle);
      addSpacer(DpiScale.SMALL);
      addText(snapshot.getTypeSignatures().getTypeName(formattedValue.getSignature()), TextStyle.focusedTab);
      addText(" ", valueStyle);
      // The renderer itself serves as the TextOutput, so the value text and its hex or character
      // hints are appended to this same row.
      formattedValue.writeTo(this);
    }
    else if (value instanceof TaskHolder)
    {
      TaskHolder taskHolder = (TaskHolder)value;
      addText(taskHolder.name, TextStyle.pinnedTab);
    }
  }

  protected void runDeferred(@NotNull ActionGroup<?> actionGroup, @NotNull HeapItem value)
  {
    // The cast assumes only task holder items reach this method, and any other item fails here.
    TaskHolder th = (TaskHolder)value;
    th.callback.run();
  }

  @Override
  protected void runDeferred(@NotNull ActionGroup actionGroup, @NotNull Object value)
  {
    // The untyped overload forwards to the HeapItem overload above.
    runDeferred(actionGroup, (HeapItem)value);
  }
}
