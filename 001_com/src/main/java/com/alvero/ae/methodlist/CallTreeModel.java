/*
 * Presents the merged call trees of CallTreeBuilder as a tree table with a method column and one
 * sortable column per metric. Each root method gives one top-level row whose weights become the
 * totals for its metric cells. Rows are expanded on demand through the builder, and a call back
 * into a tree's own root method becomes a text row that is not expanded further. buildStackTrace
 * supplies the root-first method path and the root method's instances that the filter navigator
 * marks.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.PooledMarker;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ApproximationRenderer;
import com.alvero.ui.CostCategory;
import com.alvero.ui.TracingMode;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

final class CallTreeModel extends ElementTreeModel2
  {
    @NotNull
    private final Database snapshot;
    @NotNull
    private final com.alvero.snapshot.MethodInfo[] methods;
    @NotNull
    private final Metric[] measures;
    /**
     * One weight array per root method, used by MeasureColumn as the total for that tree's cells.
     */
    @NotNull
    private final long[][] values;
    @NotNull
    private final CallTreeBuilder builder;

    public CallTreeModel(@NotNull ServiceComponent componentX, @NotNull Database snapshot, @NotNull MethodInfo[] methods, @NotNull Metric[] measures, @Nullable PooledMarker context, @NotNull CostCategory mode)
      {
        super(Row.EMPTY, new NonZeroNodeFilter(measures));
        this.snapshot = snapshot;
        this.methods = Preconditions2.checkNoNullElements(methods);
        this.measures = Preconditions2.checkNoNullElements(measures);
        this.values = new long[methods.length][];
        // Zeroed until rootItems replaces each row with the root node's weight array.
        Arrays.setAll(this.values, i -> new long[measures.length]);

        TracingMode tracingMode = TracingMode.fromType(mode);
        this.register(new TreeColumn<Row>("Merged Call Tree", new NodeComparator(snapshot)
            , new CallTreeRenderer(componentX, snapshot, CallTreeRenderer.RenderMode.DIRECT_CALL, tracingMode))
        );

        // set up columns
        int defaultSortColumn = 0;
        // defaultSortColumn ends at the last enabled metric, or 0 if none is enabled. Example:
        // [enabled, disabled, enabled] gives 2.
        for (int select = 0; select < measures.length; select++)
          {
            Metric measure = measures[select];
            this.register(TreeColumn.descending(measure.getName())
                .setHeader(measure.getDescription())
                .setLayout(new MeasureColumn(measure, select, tracingMode))
                .setComparator(new ValueComparator(select))
            );
            if (measure.getEnabled())
              {
                defaultSortColumn = select;
              }
          }

        // 1 is added because column 0 is the method column.
        this.attach(this.getElementStore().byColumn(1+defaultSortColumn));

        // The builder is created last; its constructor already sums every root's weights.
        this.builder = new CallTreeBuilder(snapshot, this.measures, context, this.methods);
      }

    @NotNull
    protected Row[] rootItems()
      {
        // The runtime type is CallEntry[], so only CallEntry rows can be stored here.
        Row[] entryPoints = new CallEntry[methods.length];
        for (int si = 0; si < methods.length; si++)
          {
            SourcePoint entryPoint = builder.getRoot(si);
            entryPoints[si] = new CallEntry(entryPoint);
            // values[si] refers to the root's own weights array; it is not a copy.
            values[si] = entryPoint.weights;
          }
        return entryPoints;
      }

    @NotNull
    protected Row[] childItems(@NotNull Row startNode)
      {
        if (startNode instanceof CallEntry)
          {
            Object nodeX = ((CallEntry)startNode).data;
            if (!(nodeX instanceof SourcePoint))
              {
                // A CallEntry must wrap a SourcePoint; anything else is an error.
                throw new UnexpectedValueException(nodeX);
              }
            SourcePoint node = (SourcePoint)nodeX;
            ArrayList<SourcePoint> children = this.builder.childrenOf(node);
            if (children.isEmpty())
              {
                return CallEntry.EMPTY4;
              }
            Row[] nodes = new Row[children.size()];
            for (int k0 = 0; k0 < nodes.length; k0++)
              {
                SourcePoint childSp = children.get(k0);
                // a call back into the tree's own root method is shown as a recursion marker
                if (childSp.method == methods[childSp.index])
                  {
                    // The label is made from the owner's display name, method name and signature,
                    // and it is a NamedValue, not a CallEntry.
                    nodes[k0] = new NamedValue("<Recursive call(s) of " + childSp.method.getOwner().getDisplayName() + "." + childSp.method.getName() + childSp.method.getSignature().toDisplayString() + ">" );
                  }
                else
                  {
                    nodes[k0] = new CallEntry(childSp);
                  }
              }
            return nodes;
          }
        // Rows that are not CallEntry, such as the recursion labels, have no children, so
        // childrenOf is never asked for them.
        return CallEntry.EMPTY4;
      }

    // collects the methods from the root down to node into path and marks the instances of the root method
    public PooledMarker buildStackTrace(@NotNull CallEntry node, @NotNull ArrayList<MethodInfo> path)
      {
        MethodInfo last = null;
        // Each ancestor is assumed to be a CallEntry over a SourcePoint; the loop ends when
        // getParent returns null.
        for (CallEntry dn = node; dn != null; dn = (CallEntry)this.getParent(dn))
          {
            SourcePoint sp = (SourcePoint)dn.data;
            path.add(sp.method);
            // After the loop last holds the topmost ancestor. Example: C under B under root A
            // gives path [C, B, A], reversed to [A, B, C], and last is A.
            last = sp.method;
          }
        // After reversal, path lists the root method first.
        Collections.reverse(path);

        ProfileData context = snapshot.getState().getContext();
        PooledMarker marker = context.createSummary();
        // The root method's instances are returned as the anchor frames from which markPaths
        // follows path.
        HeapPaths.markInstances(context, last, marker);
        return marker;
      }

    @Override
    @NotNull
    protected Object[] getChildren(@NotNull Object parent)
      {
        return childItems((Row)parent);
      }

    @Override
    @NotNull
    protected Object[] newElementArray()
      {
        return rootItems();
      }

    /**
     * Renders one metric cell, with the value of its row and the total of the tree that row
     * belongs to.
     */
    private final class MeasureColumn extends ApproximationRenderer
      {
        @NotNull
        private final Metric measure;
        private final int index;

        public MeasureColumn(@NotNull Metric measure, int index, @NotNull TracingMode tracingMode)
          {
            super(measure, tracingMode);
            // Guards that index is the metric's position in measures, which both values arrays
            // rely on.
            Preconditions2.requireTrue(measures[index] == measure);
            this.measure = measure;
            this.index = index;
          }

        @Override
        protected void applyEntry(@NotNull CallEntry entry)
          {
            long scale = measure.getScale();
            setValue(entry.values[index], scale);

            appendPrefix(snapshot.getState(), entry, measure);

            if (measure.isAvailable())
              {
                // The total is divided by scale here using integer division. Example: 2500 with
                // scale 1000 gives 2.
                setTotal(values[((SourcePoint)entry.data).index][index] / scale);
              }
          }
      }
  }
