/*
 * Tree node for a contiguous window of count entries, starting at offset, in a shared array of
 * object ids, carrying a precomputed total size. Its children are built lazily as reference items
 * that point at whole objects. toNode exposes the same window as a describable selection that can
 * mark every object in it.
 */
package com.alvero.roots.view;

import com.alvero.ae.inspect.AbstractNode;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.RichText;

public class ObjectGroup extends AbstractNode
{
  public static final ObjectGroup[] EMPTY3 = new ObjectGroup[0];

  private final int[] objectIds;
  private final int offset;
  private final int count;
  private final long totalSize;
  private FieldRef[] children;

  public ObjectGroup(RichText title, int[] objectIds, int offset, int count, long totalSize)
  {
    super(null, title);
    this.objectIds = objectIds;
    this.offset = offset;
    this.count = count;
    this.totalSize = totalSize;
  }

  @Override
  public int getChildCount()
  {
    return count;
  }

  @Override
  @NotNull
  public HeapItem getChild(int childIndex)
  {
    // Children are built on the first request and cached. Field index -1 means a child refers to
    // the object itself rather than to a field of it.
    if (children == null)
    {
      children = new FieldRef[count];
      for (int i = count - 1; i >= 0; i--)
      {
        children[i] = new FieldRef(objectIds[offset + i], -1);
      }
    }
    return children[childIndex];
  }

  protected String describeRange(int offset, int count) {
    // The range is one-based and inclusive, so offset 500 with count 500 reads "Objects from 501
    // to 1000".
    return "Objects from " + (offset + 1) + " to " + (offset + count);
  }

  public final long getTotalSize()
  {
    return totalSize;
  }

  public Describable toNode()
  {
    return new Describable() {
      @Override
      public String getTitle() {
        return describeRange(offset, count);
      }

      @Override
      public String getDescription() {
        return getTitle();
      }

      @Override
      public void applyTo(@NotNull MemPartMarker marker) {
        for (int i = count - 1; i >= 0; i--) {
          int objectId = objectIds[offset + i];
          marker.mark(objectId);
        }
      }
    };
  }
}
