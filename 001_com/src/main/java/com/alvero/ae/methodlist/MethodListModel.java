/*
 * Builds the rows of a method list from the session's call counting table and sets up the table's
 * columns. Only regular methods become rows. Without a CallDelta, the value column shows each
 * method's invocation count. With a delta, it shows the difference plus the old and new counts,
 * each read from that delta. Every value column pairs a comparator with a CountRenderer over the
 * same long-valued function, so the sort order matches the drawn value.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.TracingMode;
import com.alvero.ui.ValueBar;
import com.alvero.ae.tree.ColumnType;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.ToLongFunction;

class MethodListModel extends ElementTreeModel2<MethodInfo> {
    @NotNull
    private final Database source;

    public MethodListModel(@NotNull ServiceComponent services, @NotNull Database source, @NotNull TracingMode mode, @Nullable CallDelta delta) {
        super(MethodInfo.EMPTY);
        this.source = source;
        this.addColumn(new TreeColumn<MethodInfo>("Name", new NodeComparator(source), new CallTreeRenderer(services, source, CallTreeRenderer.RenderMode.METHOD_LIST_CALL_COUNTING, mode)));
        if (delta == null) {
            // The count is read through source.getState() on every comparison, so sorting uses the
            // session state current at that moment rather than one captured here.
            this.setPrimaryColumn(new TreeColumn<MethodInfo>("Invocation Count", Comparator.comparingLong((MethodInfo method) -> {
                return source.getState().getCallCount(method);
            }), new MethodListModel.CountRenderer((method) -> {
                return source.getState().getCallCount(method);
            }), "Method invocation count", ColumnType.VALUE));
        } else {
            // Example: a method with old count 10 and new count 25 gets a diff of 15. If the delta
            // maps its index to 0, the new count reads as 0 and the diff is -10. The true flag
            // tells this renderer it draws a difference.
            this.setPrimaryColumn(new TreeColumn<>("Inv. Count Diff", Comparator.comparingLong(delta::getDelta), new MethodListModel.CountRenderer(delta::getDelta, true), "Invocation count difference", ColumnType.VALUE));
            this.addColumn(new TreeColumn<MethodInfo>("Old Inv. Count", Comparator.comparingLong(delta::getPrimaryCost), new MethodListModel.CountRenderer(delta::getPrimaryCost), "Old invocation count", ColumnType.VALUE));
            this.addColumn(new TreeColumn<MethodInfo>("New Inv. Count", Comparator.comparingLong(delta::getSecondaryCost), new MethodListModel.CountRenderer(delta::getSecondaryCost), "New invocation count", ColumnType.VALUE));
        }
    }

    @NotNull
    protected MethodInfo[] getMethods() {
        ArrayList<MethodInfo> methods = new ArrayList<>();
        ProfilingSession context = source.getState();
        // Only the table's ids are used; the value argument is ignored, and each id is turned into
        // a method through getThreadAt.
        context.getCallCountingTable().forEachValue((id, $) -> {
            MethodInfo method = context.getThreadAt(id);
            if (method.isRegular()) {
                methods.add(method);
            }
        });
        return methods.toArray(MethodInfo.EMPTY);
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
        // Rebuilds the array from the table on every call; nothing is cached between calls.
        return this.getMethods();
    }

    private static final class CountRenderer extends ValueBar {
        @NotNull
        private final ToLongFunction<MethodInfo> extractor;

        public CountRenderer(@NotNull ToLongFunction<MethodInfo> fn) {
            this(fn, false);
        }

        public CountRenderer(@NotNull ToLongFunction<MethodInfo> fn, boolean isDiff) {
            super(isDiff);
            this.extractor = fn;
        }

        protected void addValue(@NotNull MethodInfo method) {
            this.setValue(this.extractor.applyAsLong(method));
        }

        @Override
        protected void accept(@NotNull Object value) {
            // Any value that is not a MethodInfo fails this cast.
            this.addValue((MethodInfo)value);
        }
    }
}
