/*
 * Builds tree children for object lists and splits any list longer than 500 entries into
 * ObjectGroup nodes of at most 500 entries each. addChildren flattens a node's children into plain
 * object ids when all of them are reference items, then hands the ids to addChunkedIndices.
 * addChunkedIndices either lists the ids directly, or sorts them and cuts them into groups that
 * carry their summed object sizes.
 */
package com.alvero.roots.view;

import com.alvero.ae.inspect.AbstractNode;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Utils;
import com.alvero.ui.RichText;

import java.util.ArrayList;

public final class ObjectListBuilder
{
  private static final int MAX_CHUNK_SIZE = 500;

  public static void addIndexNodes(ArrayList<HeapItem> out, int[] objectIndices)
  {
    for (int objectIndex : objectIndices)
    {
      out.add(new FieldRef(objectIndex, -1));
    }
  }

  public static void addChunkedIndices(ArrayList<HeapItem> children, Heap snapshot, final int[] objectIndices)
  {
    // Up to 500 ids become one reference item each, kept in the given order and not sorted.
    if (objectIndices.length <= MAX_CHUNK_SIZE)
    {
      addIndexNodes(children, objectIndices);
    }
    else
    {
      boolean classStats = true;
      for (int objectIndex : objectIndices)
      {
        if (!snapshot.isClassObject(objectIndex))
        {
          classStats = false;
          break;
        }
      }
      // classes are sorted by name, other objects by size, largest first
      ArrayUtil.sortIndices(objectIndices, classStats ? (id1, id2) -> {
        ClassMetadata class1 = snapshot.getClassMetadata(id1);
        ClassMetadata class2 = snapshot.getClassMetadata(id2);
        return class1.getDescriptor().compareToIgnoreCase(class2.getDescriptor());
      } : (id1, id2) -> Utils.compareLong(snapshot.getObjectSize(id2), snapshot.getObjectSize(id1)));
      // len can be one more than the chunks needed. 1000 ids give len 3, and the third pass stops
      // at the offset check; 1201 ids give chunks of 500, 500 and 201.
      for (int g = 0, len = objectIndices.length / MAX_CHUNK_SIZE + 1; g < len; g++)
      {
    	int chunkOffset = g * MAX_CHUNK_SIZE;
        if (chunkOffset >= objectIndices.length)
        {
          break;
        }
        final int count = Math.min(MAX_CHUNK_SIZE, objectIndices.length - g * MAX_CHUNK_SIZE);
        long totalSize = 0;
        for (int i = chunkOffset; i < chunkOffset + count; i++)
        {
          totalSize += snapshot.getObjectSize(objectIndices[i]);
        }
        RichText rt = new RichText("Objects from " + (chunkOffset + 1) + " to " + (chunkOffset + count));
        rt.setSpacing(chunkOffset);
        children.add(new ObjectGroup(rt, objectIndices, chunkOffset, count, totalSize));
      }
    }
  }

  public static void addChildren(ArrayList<HeapItem> children, Heap snapshot, AbstractNode node)
  {
    int childCount = node.getChildCount();
    boolean indexed = true;
    if (childCount > MAX_CHUNK_SIZE)
    {
      // Children are fetched and type-checked only for large nodes, since smaller nodes are never
      // flattened.
      for (int i = node.getChildCount() - 1; i >= 0; i--)
      {
        if (!(node.getChild(i) instanceof FieldRef))
        {
          indexed = false;
          break;
        }
      }
    }
    if (childCount > MAX_CHUNK_SIZE && indexed)
    {
      int[] objectIds = new int[childCount];
      for (int i = 0; i < objectIds.length; i++)
      {
        FieldRef classRef = (FieldRef)node.getChild(i);
        // Only the referrer index is kept, so any field index on the original items is dropped in
        // chunked views.
        objectIds[i] = classRef.getReferrerIndex();
      }
      ObjectListBuilder.addChunkedIndices(children, snapshot, objectIds);
    }
    else
    {
      // Small or mixed nodes pass their children through unchanged, added from last to first.
      for (int i = node.getChildCount() - 1; i >= 0; i--)
      {
        children.add(node.getChild(i));
      }
    }
  }

}
