/*
 * Builds a table tree over monitor contention records, where each level splits its parent's
 * records by one MonitorGroup, taken in keyKinds order, and adds name, wait-time and count
 * columns. ObservedTree asks for roots and children through getRootElements and
 * getDefaultChildren, and both lead to computeChildren. That method groups a node's records with
 * groupChildren, drops nodes the filters reject, and replaces any node whose key repeats an
 * ancestor's key with that node's own children. The records, keyKinds and filters are read each
 * time children are computed. Subclasses supply the root totals through getRootTimes.
 */
package com.alvero.monitor.backtrace;

import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FormattedValue;
import com.alvero.ak.alloc.StringValue;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.util2.Checks;
import com.alvero.support.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BackTraceTree extends ObservedTree {
  /**
   * Private copy of the contention records; the root groups all of them, and setRecords refills
   * this same list instead of replacing it.
   */
  @NotNull
  private final ArrayList<MonitorContention> records;
  /**
   * Grouping order: a node at depth d splits its records by keyKinds[d], so the array length is
   * the depth at which nodes become leaves. It must not be empty.
   */
  @NotNull
  private MonitorGroup[] keyKinds;
  /**
   * A node is shown only if every filter accepts it; the array starts empty, so at first all nodes
   * pass.
   */
  @NotNull
  private NodeFilter[] filters;

  /**
   * The list passed in is copied, so later changes to the caller's list are not seen here.
   */
  public BackTraceTree(@NotNull ContentionTimeSeries timeSeries, @NotNull ContentionCountSeries countSeries, @NotNull ColumnHtmlRenderer<TreeNode> nameRenderer, @NotNull ArrayList<MonitorContention> records, @NotNull MonitorGroup[] kinds) {
    super(TreeNode.EMPTY_ARRAY);
    this.records = new ArrayList<MonitorContention>(records);
    keyKinds = kinds;
    Checks.checkArray(kinds);
    if (kinds.length <= 0) Checks.fail();
    filters = new NodeFilter[0];

    // The name column sorts by node key through KeyComparator, so all keys on one level must be
    // comparable with each other.
    register(new Column<TreeNode>("Name", new KeyComparator(), nameRenderer));
    registerPrimary(new Column<TreeNode>(
        timeSeries,
        Comparator.comparingLong(node -> node.waitTime),
        new FormattedValue() {
          protected void update(@NotNull TreeNode record) {
            if (record == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            // Both the wait time and the total are divided by the series ratio, and the value is
            // capped at the total so the bar never passes its base. For example, total 5000, ratio
            // 1000 and waitTime 7200 give a base of 5 and a value of min(7, 5) = 5. A ratio of
            // zero would throw ArithmeticException.
            long ratio = timeSeries.getRatio();
            long baseValue = timeSeries.getTotal() / ratio;
            setBarBase(baseValue);
            setValue(Math.min(record.waitTime / ratio, baseValue));
          }

          @Override
          protected void applyValue(@NotNull Object record0) {
            if (record0 == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            update((TreeNode)record0);
          }
        }));
    // blockTime holds the contention counts summed over the node's records, because
    // MonitorCollector stores each entry's count there; it is drawn against the count series
    // total.
    register(new Column<TreeNode>(
        countSeries,
        Comparator.comparingLong(node -> node.blockTime),
        new FormattedValue() {
          protected void update(@NotNull TreeNode record) {
            if (record == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            setBarBase(countSeries.getTotal());
            setValue(record.blockTime);
          }

          @Override
          protected void applyValue(@NotNull Object record0) {
            if (record0 == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            update((TreeNode)record0);
          }
        }));
  }

  /**
   * Only nodes computed after this call use the new order, and isLeaf compares depths with the new
   * length.
   */
  public final void setKeyKinds(@NotNull MonitorGroup[] keyKinds) {
    if (keyKinds == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Checks.checkArray(keyKinds);
    if (keyKinds.length <= 0) Checks.fail();
    this.keyKinds = keyKinds;
  }

  public final void setFilters(@NotNull NodeFilter[] filters) {
    if (filters == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Checks.checkArray(filters);
    this.filters = filters;
  }

  public final void setRecords(@NotNull ArrayList<MonitorContention> records) {
    if (records == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.records.clear();
    CollectionUtils.addAllList(this.records, records);
  }

  /**
   * Must return exactly two values, wait time then block time; the root node uses them as its
   * totals instead of summing its records.
   */
  protected abstract long[] getRootTimes();

  @NotNull
  protected TreeNode[] getRootNodes() {
    TreeNode[] treeNodes = computeChildren(null);
    if (treeNodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeNodes;
  }

  @NotNull
  protected TreeNode[] getChildren(@NotNull TreeNode parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    TreeNode[] treeNodes = computeChildren(parent);
    if (treeNodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeNodes;
  }

  /**
   * A null parent means the top level: a root at depth 0 is built that holds every record and
   * carries the getRootTimes totals. With no records, an empty array is returned and getRootTimes
   * is not called. Each candidate is grouped one more level to look ahead, and that result decides
   * whether the candidate is kept and what replaces it.
   */
  @NotNull
  private TreeNode[] computeChildren(@Nullable TreeNode parent) {
    TreeNode[] treeNodes;
    if (parent == null && records.isEmpty()) {
      treeNodes = TreeNode.EMPTY_ARRAY;
      if (treeNodes != null) return treeNodes;
    }
    else {
      ArrayList<TreeNode> children = new ArrayList<TreeNode>();
      TreeNode[] nodes = applyFilters(groupChildren(parent == null ? new TreeNode(records, 0, new StringValue(""), getRootTimes()) : parent)).toArray(TreeNode.EMPTY_ARRAY);
      for (TreeNode node : nodes) {
        List<TreeNode> nodeChildren = groupChildren(node);
        ArrayList<TreeNode> filteredChildren = applyFilters(nodeChildren);
        // A node whose children all fail the filters is dropped. A leaf has no grouped children,
        // so it is kept once it has passed the filters itself.
        if (!nodeChildren.isEmpty() && filteredChildren.isEmpty()) {
          continue;
        }

        // a node whose key repeats an ancestor's key is replaced by its own children
        Object key = node.key;
        boolean keyFound = false;
        // Walks from the parent up through getParent. For top-level nodes the parent is null and
        // the loop does not run, so nothing at the top is replaced.
        for (TreeNode currentNode = parent; currentNode != null; currentNode = (TreeNode)getParent(currentNode)) {
          if (currentNode.key.equals(key)) {
            keyFound = true;
          }
        }
        // Example: keyKinds [WAITER, OWNER, CLASS] with a thread blocked on itself. Under waiter
        // node T/WAITING, the owner node is the same participant, so it is replaced by its class
        // nodes. Replacements are one level deeper and are not checked against the ancestors
        // again.
        if (keyFound) {
          CollectionUtils.addAllList(children, filteredChildren);
        } else {
          children.add(node);
        }
      }
      treeNodes = children.toArray(TreeNode.EMPTY_ARRAY);
      if (treeNodes != null) return treeNodes;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Adds, for each record, its participant for every MonitorGroup value, not just those in
   * keyKinds; a null class reference goes in as null.
   */
  public final void collectKeys(@NotNull HashSet<Object> keys, @NotNull TreeNode node) {
    if (keys == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (node == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    for (MonitorContention record : node.records) {
      MonitorGroup[] kinds = MonitorGroup.values();
      for (MonitorGroup kind : kinds) {
        keys.add(record.getParticipant(kind));
      }
    }
  }

  @NotNull
  public final Object keyOf(@NotNull TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Object objectKey = node.key;
    if (objectKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return objectKey;
  }

  /**
   * Gives one child per distinct participant value of the node's depth kind, in HashMap order. A
   * node at full depth gets an empty list, which computeChildren reads as having no children.
   */
  private List<TreeNode> groupChildren(TreeNode node) {
    List<TreeNode> result;
    if (node.depth == keyKinds.length) {
      result = Collections.emptyList();
    } else {
      HashMap<Object, ArrayList<MonitorContention>> recordGroups = new HashMap<Object, ArrayList<MonitorContention>>();
      groupByKey(node.records, keyKinds[node.depth], recordGroups);
      int depth = node.depth + 1;
      ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
      for (Map.Entry<Object, ArrayList<MonitorContention>> records : recordGroups.entrySet()) {
        treeNodes.add(new TreeNode(records.getValue(), depth, records.getKey(), null));
      }
      result = treeNodes;
    }
    return result;
  }

  /**
   * Keeps an element only if every filter accepts it, in list order; checking stops at the first
   * rejection.
   */
  private ArrayList<TreeNode> applyFilters(List<TreeNode> list) {
    ArrayList<TreeNode> result = new ArrayList<TreeNode>();

    outer:
    for (TreeNode element : list) {
      NodeFilter[] nodeFilters = filters;
      for (NodeFilter filter : nodeFilters) {
        if (!filter.accept(element)) {
          continue outer;
        }
      }
      result.add(element);
    }

    return result;
  }

  protected final boolean isLeaf(@NotNull TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return node.depth == keyKinds.length;
  }

  /**
   * Records whose participants are equal, by equals and hashCode, share one list and keep their
   * original order.
   */
  private static void groupByKey(ArrayList<MonitorContention> records, MonitorGroup kind, HashMap<Object, ArrayList<MonitorContention>> result) {
    Iterator<MonitorContention> iterator = records.iterator();
    while (iterator.hasNext()) {
      MonitorContention record = iterator.next();
      Object participant = record.getParticipant(kind);
      ArrayList<MonitorContention> group = CollectionUtils.getOrCreateMapList(result, participant);
      group.add(record);
    }
  }

  @Override
  @NotNull
  public Object checkElement(@NotNull Object record) {
    if (record == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Object objectKey = keyOf((TreeNode)record);
    if (objectKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return objectKey;
  }

  @Override
  public void collectNodes(@NotNull HashSet set, @NotNull Object record) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (record == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    collectKeys(set, (TreeNode)record);
  }

  @Override
  protected boolean hasNoChildren(@NotNull Object record) {
    if (record == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return isLeaf((TreeNode)record);
  }

  @Override
  @NotNull
  protected Object[] getDefaultChildren(@NotNull Object record) {
    if (record == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Object[] treeNodes = getChildren((TreeNode)record);
    if (treeNodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeNodes;
  }

  @Override
  @NotNull
  protected Object[] getRootElements() {
    TreeNode[] rootNodes = getRootNodes();
    if (rootNodes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return rootNodes;
  }

  public interface NodeFilter {
    boolean accept(TreeNode node);
  }

  /**
   * Raw comparator that casts keys to Comparable. A key type that is not Comparable, or keys of
   * mixed types, make the comparison throw ClassCastException.
   */
  private static final class KeyComparator implements Comparator {
    public final int compareKeys(TreeNode node1, TreeNode node2) {
      return ((Comparable)node1.key).compareTo(node2.key);
    }

    @Override
    public int compare(Object node1, Object node2) {
      return compareKeys((TreeNode)node1, (TreeNode)node2);
    }
  }
}
