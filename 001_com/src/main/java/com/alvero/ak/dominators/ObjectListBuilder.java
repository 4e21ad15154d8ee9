/*
 * Turns arrays of object indices into tree child nodes. Small arrays become one direct RefEdge
 * each. Larger ones are sorted and split into ObjectRangeNode groups of at most MAX_BATCH_SIZE,
 * each carrying the summed shallow size of its objects. addInstances sends a large child list to
 * addBatched only when every child is a RefEdge.
 */
package com.alvero.ak.dominators;

import com.alvero.ak.arrayview.AbstractTaggedArray;
import com.alvero.ui.TextLine;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.MathUtils;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;

import java.util.ArrayList;

/**
 * Utility class for converting object ids to tree nodes, grouping large sets into batches
 */
public final class ObjectListBuilder {
  /**
   * Serves both as the size above which lists are batched and as the size of each batch.
   */
  private static final int MAX_BATCH_SIZE = 500;

  public static void addIndexRefs(final ArrayList<Reference> nodes, int[] instances) {
    for (int idx : instances) {
      // A field index of -1 marks a direct object reference rather than a field edge;
      // ReferenceRenderer describes such a node by its object alone.
      nodes.add(new RefEdge(idx, -1));
    }
  }

  public static void addBatched(final ArrayList<Reference> nodes, HeapSnapshot snapshot, int[] instances) {
    if (instances.length <= MAX_BATCH_SIZE) {
      addIndexRefs(nodes, instances);
      return;
    }

    // Name sorting is used only if every index is a class; one non-class switches the sort to
    // shallow size.
    boolean classesOnly = true;
    for (int idx : instances) {
      if (!snapshot.isClass(idx)) {
        classesOnly = false;
        break;
      }
    }

    // Classes are sorted by name, ignoring case. Other objects are sorted by shallow size with the
    // largest first, because the size comparator passes the second argument first.
    ArrayUtils.sort(instances, classesOnly
      ? (instanceOne, instanceTwo) -> {
        ClassInfo oneInfo = snapshot.getClassInfo(instanceOne);
        ClassInfo twoInfo = snapshot.getClassInfo(instanceTwo);
        return oneInfo.getClassName().compareToIgnoreCase(twoInfo.getClassName());
      }
      : (one, two) -> MathUtils.compareLongs(snapshot.getShallowSize(two),
                                                                   snapshot.getShallowSize(one)));

    // For example, 1200 indices give three batches at offsets 0, 500 and 1000, of lengths 500, 500
    // and 200. For exactly 1000 indices, the third pass has offset 1000 and stops at the break.
    for (int batch = 0; batch < instances.length / MAX_BATCH_SIZE + 1; batch++) {
      int offset = batch * MAX_BATCH_SIZE;
      if (offset >= instances.length) break;

      int length = Math.min(MAX_BATCH_SIZE, instances.length - batch * MAX_BATCH_SIZE);

      long size = 0;
      for (int i = offset; i < offset + length; i++) {
        size += snapshot.getShallowSize(instances[i]);
      }
      // Positions in the title are 1-based and inclusive: offset 500 with length 500 reads
      // "Objects from 501 to 1000".
      TextLine title = new TextLine("Objects from " + (offset + 1) + " to " + (offset + length));
      title.setMaxWidth(Integer.valueOf(offset));
      // Every range node holds the same whole array and reads only its own slice through offset
      // and length.
      nodes.add(new ObjectRangeNode(title, instances, offset, length, size));
    }
  }

  public static void addInstances(final ArrayList<Reference> nodes, HeapSnapshot snapshot, AbstractTaggedArray items) {
    int count = items.getChildCount();
    boolean hasIndexes = true;
    // The scan runs only for lists above the cutoff, walking from the end and stopping at the
    // first child that is not a RefEdge.
    if (count > MAX_BATCH_SIZE) {
      for (int i = items.getChildCount() - 1; i >= 0; i--) {
        if (!(items.getChild(i) instanceof RefEdge)) {
          hasIndexes = false;
          break;
        }
      }
    }

    if (count > MAX_BATCH_SIZE && hasIndexes) {
      int[] indexes = new int[count];
      for (int i = 0; i < indexes.length; i++) {
        // Only the referrer id is kept, so batched children lose their field index and are shown
        // as direct object references.
        indexes[i] = ((RefEdge)items.getChild(i)).getReferrerId();
      }
      addBatched(nodes, snapshot, indexes);
    }
    else {
      // Small or mixed lists are copied unbatched, in reverse child order.
      for (int i = items.getChildCount() - 1; i >= 0; i--) {
        nodes.add(items.getChild(i));
      }
    }
  }

}
