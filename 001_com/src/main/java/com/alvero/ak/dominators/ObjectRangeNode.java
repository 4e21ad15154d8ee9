/*
 * Tree node for a contiguous slice, given by offset and count, of an object-index array shared
 * with its sibling nodes. It also carries a precomputed total shallow size. Child references are
 * built lazily as direct RefEdge entries. toDescriptor gives a label showing the range title that
 * marks every object in the slice on a HeapMarker.
 */
package com.alvero.ak.dominators;

import com.alvero.ui.Labeled;
import com.alvero.ui.TextLine;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.ak.arrayview.AbstractTaggedArray;

import org.jetbrains.annotations.NotNull;

public class ObjectRangeNode extends AbstractTaggedArray {
  public static final ObjectRangeNode[] EMPTY_ARRAY = new ObjectRangeNode[0];

  private final int count;
  private final int offset;
  /**
   * Only the entries in [offset, offset + count) belong to this node.
   */
  private final int[] objectIds;
  private RefEdge[] cachedRefs;
  private final long totalSize;

  public ObjectRangeNode(TextLine title, int[] objectIds, int offset, int count, long total){
    super(null, title);
    this.objectIds = objectIds;
    this.offset = offset;
    this.count = count;
    this.totalSize = total;
  }

  @Override
  public int getChildCount() {
    return count;
  }

  @Override
  @NotNull
  public Reference getChild(int index) {
    // The first call builds all count references at once and caches them for later calls. An index
    // outside 0..count-1 raises ArrayIndexOutOfBoundsException.
    if (cachedRefs == null) {
      cachedRefs = new RefEdge[count];
      for (int i = count - 1; i >= 0; i--) {
        cachedRefs[i] = new RefEdge(objectIds[offset + i], -1);
      }
    }
    RefEdge ref = cachedRefs[index];
    return ref;
  }

  protected String describeRange(int index, int chunkSize) {
    // Positions are 1-based and inclusive, so index 0 with chunkSize 500 reads "Objects from 1 to
    // 500".
    return "Objects from " + (index + 1) + " to " + (index + chunkSize);
  }

  public final long getTotalSize() {
    return totalSize;
  }

  public Labeled toDescriptor() {
    return new Labeled() {
      @Override
      public String getTitle() {
        return describeRange(offset, count);
      }

      @Override
      public String getDescription() {
        // The description simply repeats the title.
        return getTitle();
      }

      @Override
      public void attach(@NotNull HeapMarker marker) {
        for (int i = count - 1; i >= 0; i--) {
          marker.mark(objectIds[offset + i]);
        }
      }
    };
  }
}
