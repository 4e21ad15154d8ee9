/*
 * Orders the rows of heap reference trees. Each row item is mapped to one of six kinds, and items
 * of different kinds sort by the order in which the kinds are declared. One pairing is the
 * exception: a field reference and a primitive field value are compared with each other by index
 * and field name. Items of the same kind are compared by a key chosen for that kind. Field
 * references go through a chain of tie-breakers that ends with the object index.
 */
package com.alvero.roots.view;

import com.alvero.ui.inspect.Hyperlink;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.inspect.ObjectNames;
import com.alvero.ae.methodlist.NamedValue;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.allocation.Heap;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.IndexedDescription;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.ThreadLocalBuffers;
import com.alvero.ui.ExtraComparator;
import com.alvero.ui.RowListener;
import com.alvero.ui.RichText;

import java.util.Comparator;

public final class NodeComparator implements Comparator {
  private final Heap snapshot;
  /**
   * Optional tie-breaker for field references, consulted after the class-loader comparison and
   * before the value sort keys. When it is null, that step is skipped.
   */
  @Nullable private final ExtraComparator extraComparator;

  public NodeComparator(
      @NotNull Heap snapshot,
      @Nullable ExtraComparator extraComparator) {
    this.snapshot = snapshot;
    this.extraComparator = extraComparator;
  }

  /** A row listener that is also an ExtraComparator breaks ties; any other is not consulted. */
  public NodeComparator(@NotNull Heap snapshot, @Nullable RowListener rowListener) {
    this(snapshot, rowListener instanceof ExtraComparator extra ? extra : null);
  }

  public NodeComparator(
      @NotNull Heap snapshot) {
    this(snapshot, null);
  }

  /**
   * The declaration order here is the sort order between kinds: hyperlinks first, then named
   * values, tree nodes, indexed descriptions and field references, with primitive field values
   * last. Reordering the constants changes the visible row order.
   */
  private enum NodeKind {
    HyperlinkNode,
    UniqueString,
    TreeElement,
    AssociatedObjectElement,
    PathElement,
    PrimitiveFieldValue
  }

  @NotNull
  private static NodeKind kindOf(HeapItem element) {
    NodeKind kind;
    // The first matching case wins, so an item matching several types takes the earlier kind. Any
    // other HeapItem throws UnexpectedValueException.
    switch (element) {
      case Hyperlink __ -> kind = NodeKind.HyperlinkNode;
      case NamedValue __ -> kind = NodeKind.UniqueString;
      case AbstractNode __ -> kind = NodeKind.TreeElement;
      case IndexedDescription __ -> kind = NodeKind.AssociatedObjectElement;
      case FieldRef __ -> kind = NodeKind.PathElement;
      case FormattedValue __ -> kind = NodeKind.PrimitiveFieldValue;
      default -> throw new UnexpectedValueException(element);
    }
    return kind;
  }

  @NotNull
  private String describeNode(FieldRef edge, boolean considerClassName) {
    int referrerId = edge.getReferrerIndex();
    int fieldIndex = edge.getFieldIndex();
    if (fieldIndex == 0) {
      return "<class>";
    }
    if (snapshot.isArray(referrerId)) {
      if (!considerClassName) {
        return "";
      }
      StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
      ObjectNames.appendElementName(sb, snapshot, referrerId, fieldIndex);
      String s = sb.toString();
      if (s != null) {
        return s;
      }
    } else {
      if (snapshot.isClassObject(referrerId)) {
        String name = snapshot.getClassObject(referrerId).getStaticFieldName(fieldIndex);
        if (name != null) {
          return name;
        }
      } else {
        String name =
            Preconditions.requireNonNull(snapshot.getObjectType(referrerId))
                .getFieldName(snapshot, fieldIndex - 1, referrerId);
        if (name != null) {
          return name;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  private int compareNames(int leftIndex, int rightIndex) {
    // An object with no string value counts as an empty string, so it sorts before any object with
    // a non-empty string.
    String leftName = snapshot.hasStringValue(leftIndex) ? snapshot.getStringValue(leftIndex, false) : "";
    Preconditions.requireNonNull(leftName);
    String rightName = snapshot.hasStringValue(rightIndex) ? snapshot.getStringValue(rightIndex, false) : "";
    Preconditions.requireNonNull(rightName);
    return leftName.compareTo(rightName);
  }

  private int compareValues(int leftIndex, int rightIndex) {
    // Compares the sort keys from the two objects' value formatters. If either type has no
    // formatter, or the two keys are of different classes, the result is 0 and the later
    // tie-breakers decide.
    ValueFormatter leftValueFormatter = snapshot.getObjectType(leftIndex).getValueFormatter();
    if (leftValueFormatter == null) {
      return 0;
    }
    ValueFormatter rightValueFormatter = snapshot.getObjectType(rightIndex).getValueFormatter();
    if (rightValueFormatter == null) {
      return 0;
    }
    Comparable left = leftValueFormatter.sortKey(snapshot, leftIndex);
    Comparable right = rightValueFormatter.sortKey(snapshot, rightIndex);
    if (left.getClass().equals(right.getClass())) {
      return left.compareTo(right);
    }
    return 0;
  }

  private int compareOwners(int leftIndex, int rightIndex) {
    // Applies only when both objects are class objects; any other pair counts as equal here.
    if (snapshot.isClassObject(leftIndex) && snapshot.isClassObject(rightIndex)) {
      int leftValue = snapshot.getClassLoaderIndex(leftIndex);
      int rightValue = snapshot.getClassLoaderIndex(rightIndex);
      // Both loader indices being 0 (the system loader) counts as equal; the loader name and then the
      // loader descriptor decide otherwise.
      if (leftValue == 0 && rightValue == 0) {
        return 0;
      }
      // Looks up the classes at the two loader indices, then compares their loader names, with
      // null treated as empty, and then their descriptor value strings.
      HeapClass leftClass = snapshot.getHeapClass(leftValue);
      HeapClass rightClass = snapshot.getHeapClass(rightValue);
      int result =
          Strings.nullToEmpty(leftClass.getLoaderNameOrNull())
              .compareTo(Strings.nullToEmpty(rightClass.getLoaderNameOrNull()));
      if (result != 0) {
        return result;
      }
      return leftClass
          .getClassDescriptor()
          .valueString(snapshot, leftValue)
          .compareTo(rightClass.getClassDescriptor().valueString(snapshot, rightValue));
    } else {
      return 0;
    }
  }

  @NotNull
  private String nameOf(int treeIndex) {
    if (snapshot.isArray(treeIndex)) {
      String name = ObjectNames.getArrayName(snapshot, treeIndex);
      if (name != null) {
        return name;
      }
    } else {
      String name = snapshot.getObjectClass(treeIndex).getDisplayName();
      if (name != null) {
        return name;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public int compareElements(HeapItem l, HeapItem r) {
    NodeKind leftKind = kindOf(l);
    NodeKind rightKind = kindOf(r);

    // A mixed pair of field reference and primitive value is compared first by index and then by
    // field name, ignoring case. The order variable flips the sign so the result matches the
    // argument order.
    if ((leftKind == NodeKind.PathElement && rightKind == NodeKind.PrimitiveFieldValue)
        || (leftKind == NodeKind.PrimitiveFieldValue && rightKind == NodeKind.PathElement)) {
      FieldRef pathNode;
      FormattedValue objectNode;
      int order;
      if (leftKind == NodeKind.PathElement) {
        pathNode = (FieldRef) l;
        objectNode = (FormattedValue) r;
        order = 1;
      } else {
        pathNode = (FieldRef) r;
        objectNode = (FormattedValue) l;
        order = -1;
      }

      int fieldIndex;
      int referrerIndex = pathNode.getReferrerIndex();
      if (snapshot.isArray(referrerIndex)) {
        fieldIndex = pathNode.getFieldIndex() - 1;
      } else {
        fieldIndex = 0;
      }
      // Example: a reference into array field index 3 against a value with tag 5 gives fieldIndex
      // 2, and compareLong(2, 5) is negative, so the reference sorts first. With the arguments
      // swapped, order is -1 and the result is positive.
      if (fieldIndex != objectNode.tag) {
        return Utils.compareLong(fieldIndex, objectNode.tag) * order;
      }
      String fieldName = describeNode(pathNode, false);
      return (fieldName
              .compareToIgnoreCase(Preconditions.requireNonNull(objectNode.fieldInfo).getName()))
          * order;
    }

    if (leftKind != rightKind) {
      // Different kinds are ordered only by NodeKind ordinal.
      return Utils.compare(leftKind.ordinal(), rightKind.ordinal());
    }

    int result;
    switch (leftKind) {
      case UniqueString -> {
        NamedValue leftItem = (NamedValue) l;
        NamedValue rightItem = (NamedValue) r;
        result = leftItem.getValue().compareToIgnoreCase(rightItem.getValue());
      }
      case TreeElement -> {
        RichText left = ((AbstractNode) l).getLabel();
        RichText right = ((AbstractNode) r).getLabel();
        Integer leftSpacing = left.getSpacing();
        Integer rightSpacing = right.getSpacing();
        // Tree nodes where both labels have a spacing, such as the frame labels from GcRootsView,
        // sort by spacing. Any other pair of tree nodes sorts by label text, ignoring case.
        if (leftSpacing != null && rightSpacing != null) {
          result = leftSpacing.compareTo(rightSpacing);
        } else {
          result = left.getText().compareToIgnoreCase(right.getText());
        }
      }
      case PathElement -> {
        FieldRef leftPathEdge = (FieldRef) l;
        FieldRef rightPathEdge = (FieldRef) r;
        int leftReferrer = leftPathEdge.getReferrerIndex();
        int rightReferrer = rightPathEdge.getReferrerIndex();
        // When both entries stand for whole objects (field index -1) they are compared by object
        // name. Two array slots return the slot difference at once and skip the tie-breakers
        // below. Any other pair is compared by field name, falling back to object name when the
        // field names are equal.
        if (leftPathEdge.getFieldIndex() == -1 && rightPathEdge.getFieldIndex() == -1) {
          result = nameOf(leftReferrer).compareToIgnoreCase(nameOf(rightReferrer));
        } else if (snapshot.isArray(leftReferrer) && snapshot.isArray(rightReferrer)) {
          return leftPathEdge.getFieldIndex() - rightPathEdge.getFieldIndex();
        } else {
          String leftName = describeNode(leftPathEdge, true);
          String rightName = describeNode(rightPathEdge, true);
          result = leftName.compareToIgnoreCase(rightName);
          if (result == 0) {
            result = nameOf(leftReferrer).compareToIgnoreCase(nameOf(rightReferrer));
          }
        }
        // Each tie-breaker below is reached only when everything before it was equal. The final
        // index comparison means entries with different referrers never end up equal in this
        // chain.
        if (result != 0) {
          break;
        }
        result = compareNames(leftReferrer, rightReferrer);
        if (result != 0) {
          break;
        }
        result = compareOwners(leftReferrer, rightReferrer);
        if (result != 0) {
          break;
        }
        if (extraComparator != null) {
          result = extraComparator.compareObjects(snapshot, leftReferrer, rightReferrer);
          if (result != 0) {
            break;
          }
        }
        if ((result = compareValues(leftReferrer, rightReferrer)) != 0) {
          break;
        }
        if ((result =
                Utils.compare(
                    snapshot.getShallowSize(leftReferrer),
                    snapshot.getShallowSize(rightReferrer)))
            != 0) {
          break;
        }
        result = Utils.compare(leftReferrer, rightReferrer);
      }
      case AssociatedObjectElement -> {
        IndexedDescription leftRef = (IndexedDescription) l;
        IndexedDescription rightRef = (IndexedDescription) r;
        result = leftRef.getDescription().compareTo(rightRef.getDescription());
      }
      case PrimitiveFieldValue -> {
        FormattedValue leftValue = (FormattedValue) l;
        FormattedValue rightValue = (FormattedValue) r;
        // Primitive values are ordered by tag first, and only equal tags are compared by field
        // name, ignoring case.
        if (leftValue.tag != rightValue.tag) {
          return Utils.compareLong(leftValue.tag, rightValue.tag);
        }
        var leftFieldDescr = Preconditions.requireNonNull(leftValue.fieldInfo);
        var rightFieldDescr = Preconditions.requireNonNull(rightValue.fieldInfo);
        result = leftFieldDescr.getName().compareToIgnoreCase(rightFieldDescr.getName());
      }
      case HyperlinkNode -> {
        Hyperlink leftLink = (Hyperlink) l;
        Hyperlink rightLink = (Hyperlink) r;
        // Hyperlinks keep the order number they were given, with no comparison of their content.
        return Utils.compare(leftLink.order, rightLink.order);
      }
      default -> throw new UnexpectedValueException(leftKind);
    }
    return result;
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    // Both arguments must be HeapItem instances; anything else throws ClassCastException.
    return compareElements((HeapItem) obj1, (HeapItem) obj2);
  }
}
