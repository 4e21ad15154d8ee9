/*
 * Orders tree nodes that mix several Reference kinds. Nodes of different kinds are ordered by the
 * declaration order of NodeKind, except that a RefEdge paired with a PrimitiveFieldValue is
 * ordered by index and then by field name. Within one kind, each kind has its own keys. RefEdge
 * nodes use a chain of tie-breakers: path text, object name, stored data, class label, the
 * optional ExtraComparator, decoded value and source id. The chain ends at the object id, so edges
 * to different objects are never tied.
 */
package com.alvero.ak.dominators;

import com.alvero.ThreadLocalBuffers;
import com.alvero.reference.FieldRef;
import com.alvero.alloc.DescribedValue;
import com.alvero.snapshot.heap.GenerationInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.ExtraComparator;
import com.alvero.ui.TextLine;
import com.alvero.ak.arrayview.ArrayDescriptions;
import com.alvero.ak.arrayview.TitledSource;
import com.alvero.ui.memory.TreeElement;
import com.alvero.ak.alloc.StringValue;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeComparator implements Comparator {
  /**
   * The declaration order is the cross-kind order: TitledSource, StringValue, TreeElement,
   * DescribedValue, RefEdge, PrimitiveFieldValue.
   */
  private enum NodeKind {HyperlinkNode, UniqueString, TreeElement, AssociatedObjectElement, PathElement, PrimitiveFieldValue}

  private final HeapSnapshot heap;
  @Nullable private final ExtraComparator extraComparator;

  public NodeComparator(@NotNull HeapSnapshot snapshot, @Nullable ExtraComparator extraComparator) {
    heap = snapshot;
    this.extraComparator = extraComparator;
  }

  public NodeComparator(@NotNull HeapSnapshot snapshot) {
    this(snapshot, null);
  }

  /**
   * The checks run in a fixed order, so an object matching several types gets the first kind that
   * matches.
   */
  private static @NotNull NodeKind getKind(Reference d) {
    if (d instanceof TitledSource) {
      return NodeKind.HyperlinkNode;
    } else if (d instanceof StringValue) {
      return NodeKind.UniqueString;
    } else if (d instanceof TreeElement) {
      return NodeKind.TreeElement;
    } else if (d instanceof DescribedValue) {
      return NodeKind.AssociatedObjectElement;
    } else if (d instanceof RefEdge) {
      return NodeKind.PathElement;
    } else if (d instanceof PrimitiveFieldValue) {
      return NodeKind.PrimitiveFieldValue;
    } else {
      throw new UnsupportedOsException(d);
    }
  }

  /**
   * Produces text for the field through which the referrer reaches the object. Array elements get
   * an element description only when includePathValue is set. Class objects use their reference
   * field name. Instances call describeAt with fieldRef - 1 because index 0 is the class
   * reference.
   */
  @NotNull
  private String describePath(RefEdge e, boolean includePathValue) {
    int objectId = e.getReferrerId();
    int fieldRef = e.getFieldIndex();
    // field index 0 denotes the reference to the object's class
    if (fieldRef == 0) {
      return "<class>";
    }
    if (heap.isArray(objectId)) {
      if (!includePathValue) {
        // The mixed RefEdge/PrimitiveFieldValue comparison passes false, because it has already
        // compared the array index by then.
        return "";
      }
      StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
      // ArrayDescriptions writes the element text into the builder from ThreadLocalBuffers, and
      // the string is then read back out of it.
      ArrayDescriptions.describeElements(builder, heap, objectId, fieldRef);
      return builder.toString();
    } else if (heap.isClass(objectId)) {
      return heap.getClassInfo(objectId).getReferenceFieldName(fieldRef);
    } else {
      return heap.getClassInfoOf(objectId).describeAt(heap, fieldRef - 1, objectId);
    }
  }

  private int compareNames(int id1, int id2) {
    // Objects without data compare as the empty string. A null from getBytes goes to
    // Checks.fail().
    String name1 = heap.hasData(id1) ? heap.getBytes(id1, false) : "";
    if (name1 == null) {
      Checks.fail();
    }
    String name2 = heap.hasData(id2) ? heap.getBytes(id2, false) : "";
    if (name2 == null) {
      Checks.fail();
    }
    return name1.compareTo(name2);
  }

  /**
   * A missing decoder on either side, or decoded values of different classes, yields 0, so values
   * that cannot be compared never decide the order.
   */
  private int compareValues(int id1, int id2) {
    ValueDecoder decoder1 = heap.getClassInfoOf(id1).getDecoder();
    if (decoder1 == null) {
      return 0;
    }
    ValueDecoder decoder2 = heap.getClassInfoOf(id2).getDecoder();
    if (decoder2 == null) {
      return 0;
    }
    Comparable value1 = decoder1.decode(heap, id1);
    Comparable value2 = decoder2.decode(heap, id2);
    if (!value1.getClass().equals(value2.getClass())) {
      return 0;
    }
    return value1.compareTo(value2);
  }

  /**
   * Applies only when both objects are classes and at least one class id is non-zero. It compares
   * normalized generation labels first, then the resolved order keys.
   */
  private int compareClasses(int id1, int id2) {
    if (!heap.isClass(id1) || !heap.isClass(id2)) {
      return 0;
    }
    int serial1 = heap.getClassId(id1);
    int serial2 = heap.getClassId(id2);
    if (serial1 == 0 && serial2 == 0) {
      return 0;
    }
    GenerationInfo info1 = heap.getGenerationInfo(serial1);
    GenerationInfo info2 = heap.getGenerationInfo(serial2);
    int result = StringUtils.normalize(info1.getLabel()).compareTo(StringUtils.normalize(info2.getLabel()));
    if (result != 0) {
      return result;
    }
    return info1.getOrderKey().resolve(heap, serial1).compareTo(info2.getOrderKey().resolve(heap, serial2));
  }

  @NotNull
  private String getObjectName(int objectId) {
    if (heap.isArray(objectId)) {
      return ArrayDescriptions.describeDimensions(heap, objectId);
    } else {
      return heap.getClassInfoOfObject(objectId).getName();
    }
  }


  public int compareNodes(Reference d1, Reference d2) {
    NodeKind kind1 = getKind(d1);
    NodeKind kind2 = getKind(d2);
    // The mixed pair is handled in one direction, and coeff flips the sign so that compare(a, b)
    // equals -compare(b, a).
    if (kind1 == NodeKind.PathElement && kind2 == NodeKind.PrimitiveFieldValue || kind1 == NodeKind.PrimitiveFieldValue && kind2 == NodeKind.PathElement) {
      RefEdge path;
      PrimitiveFieldValue v;
      int coeff;
      if (kind1 == NodeKind.PathElement) {
        path = (RefEdge)d1;
        v = (PrimitiveFieldValue)d2;
        coeff = 1;
      } else {
        path = (RefEdge)d2;
        v = (PrimitiveFieldValue)d1;
        coeff = -1;
      }

      int obj = path.getReferrerId();
      // For a non-array referrer the index stays 0. For an array, field index 4 gives index 3,
      // which is compared with v.index.
      int index = 0;
      if (heap.isArray(obj)) {
        index = path.getFieldIndex() - 1;
      }
      if (index != v.index) {
        return MathUtils.compareLongs(index, v.index) * coeff;
      }
      // Array referrers describe as "", so after equal indices the empty name is compared with the
      // field name case-insensitively.
      String name = describePath(path, false);
      FieldRef field = v.field;
      if (field == null) {
        Checks.fail();
      }
      return name.compareToIgnoreCase(field.getName()) * coeff;
    } else if (kind1 != kind2) {
      // For example, a TreeElement (ordinal 2) comes before a RefEdge (ordinal 4).
      return MathUtils.compare(kind1.ordinal(), kind2.ordinal());
    } else if (kind1 == NodeKind.UniqueString) {
      StringValue u1 = (StringValue)d1;
      StringValue u2 = (StringValue)d2;
      return u1.getValue().compareToIgnoreCase(u2.getValue());
    } else if (kind1 == NodeKind.TreeElement) {
      TextLine info1 = ((TreeElement)d1).getInfo();
      TextLine info2 = ((TreeElement)d2).getInfo();
      Integer serial1 = info1.getSortNumber();
      Integer serial2 = info2.getSortNumber();
      // Sort numbers are used only when both nodes have one. Otherwise the sort texts are compared
      // ignoring case.
      if (serial1 != null && serial2 != null) {
        return serial1.compareTo(serial2);
      }
      return info1.getSortText().compareToIgnoreCase(info2.getSortText());
    } else if (kind1 == NodeKind.PathElement) {
      RefEdge path1 = (RefEdge)d1;
      RefEdge path2 = (RefEdge)d2;
      int id1 = path1.getReferrerId();
      int id2 = path2.getReferrerId();
      int result;
      // If either edge has a real field index, the edges are compared by path text. Only when both
      // are -1 does the object name alone decide this first step.
      if (path1.getFieldIndex() != -1 || path2.getFieldIndex() != -1) {
        boolean isArray1 = heap.isArray(id1);
        boolean isArray2 = heap.isArray(id2);
        if (isArray1 && isArray2) {
          // Two array referrers are ordered by raw field-index difference. For example, indices 2
          // and 7 give -5.
          return path1.getFieldIndex() - path2.getFieldIndex();
        }
        result = describePath(path1, true).compareToIgnoreCase(describePath(path2, true));
        if (result == 0) {
          result = getObjectName(id1).compareToIgnoreCase(getObjectName(id2));
        }
      } else {
        result = getObjectName(id1).compareToIgnoreCase(getObjectName(id2));
      }
      if (result != 0) {
        return result;
      }

      // The remaining tie-breakers run in a fixed order, and the last one, the object id, returns
      // 0 only for the same object.
      result = compareNames(id1, id2);
      if (result != 0) {
        return result;
      }

      result = compareClasses(id1, id2);
      if (result != 0) {
        return result;
      }

      if (extraComparator != null) {
        result = extraComparator.compareExtra(heap, id1, id2);
        if (result != 0) {
          return result;
        }
      }

      result = compareValues(id1, id2);
      if (result != 0) {
        return result;
      }

      result = MathUtils.compare(heap.getSourceId(id1), heap.getSourceId(id2));
      if (result != 0) {
        return result;
      }

      return MathUtils.compare(id1, id2);
    } else if (kind1 == NodeKind.AssociatedObjectElement) {
      DescribedValue u1 = (DescribedValue)d1;
      DescribedValue u2 = (DescribedValue)d2;
      return u1.getDescription().compareTo(u2.getDescription());
    } else if (kind1 == NodeKind.PrimitiveFieldValue) {
      PrimitiveFieldValue u1 = (PrimitiveFieldValue)d1;
      PrimitiveFieldValue u2 = (PrimitiveFieldValue)d2;
      // Values at different indices are ordered by index. Equal indices fall back to field names
      // ignoring case, and a null field goes to Checks.fail().
      if (u1.index != u2.index) {
        return MathUtils.compareLongs(u1.index, u2.index);
      }
      FieldRef field1 = u1.field;
      FieldRef field2 = u2.field;
      if (field1 == null) {
        Checks.fail();
      }
      if (field2 == null) {
        Checks.fail();
      }
      return field1.getName().compareToIgnoreCase(field2.getName());
    } else if (kind1 == NodeKind.HyperlinkNode) {
      TitledSource t1 = (TitledSource)d1;
      TitledSource t2 = (TitledSource)d2;
      // Hyperlink nodes are ordered only by their col value.
      return MathUtils.compare(t1.col, t2.col);
    } else {
      throw new UnsupportedOsException(kind1);
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareNodes((Reference)o1, (Reference)o2);
  }
}
