/*
 * Draws each flame-graph cell as text for its call frame and toggles an entry's expand-filtered
 * state when the element is activated. renderContent accepts only CallEntry elements. renderNode
 * writes a fixed label for the root, then a highlighted marker when SelectionOps.isPresent holds,
 * then the frame name. writeFrameName is static and chooses its text by the kind of method. Each
 * toggle refreshes the shared model.
 */
package com.alvero.ae.flamegraph;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.methodlist.CallContext;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.CallNode;
import com.alvero.ae.methodlist.SelectionOps;
import com.alvero.ae.render.AbstractRenderer;
import com.alvero.ae.render.SparkCursor;
import com.alvero.ae.render.ElementView;

public final class FlameGraphRenderer extends AbstractRenderer
{
    @NotNull
    private final CallContext model;

    @NotNull
    private final IconSet treeContext;

    public FlameGraphRenderer(@NotNull CallContext model, @NotNull IconSet context)
    {
        this.model = model;
        treeContext = context;

        // This is the same font that FlameGraphPanel gives its tooltip panel.
        setFont(ThemeColors.curveConfigPalette.font);
    }

    @Override
    protected void renderContent(@NotNull SparkCursor ctx)
    {
        CallNode element = (CallNode) ctx.element;
        if (element instanceof CallEntry) {
            renderNode(ctx, (CallEntry) element);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * This is the same toggle as ExpandFilteredAction, but it calls model.refresh directly instead
     * of reloading the snapshot. Both branches refresh.
     */
    protected void onElement(@NotNull ElementView<?> tree, @NotNull CallNode node, int modifiers)
    {
        CallEntry callEntry = (CallEntry) node;
        if (SelectionOps.hasEntry(model, callEntry)) {
            SelectionOps.updateEntry(true, model, callEntry);
            refreshModel();
        } else {
            SelectionOps.removeEntry(model, callEntry);
            refreshModel();
        }
    }

    private void renderNode(@NotNull SparkCursor<? extends CallNode> ctx, @NotNull CallEntry node)
    {
        Object value = node.data;
        if (!(value instanceof CallFrame)) {
            throw new UnexpectedValueException(value);
        }
        CallFrame callFrame = (CallFrame) value;
        // The root frame gets only the fixed label, with no marker and no frame name.
        if (callFrame.isRoot()) {
            appendText("<All threads>");
            return;
        }

        // The marker icon is drawn for every such entry, but its text label only while ctx.pending
        // is set.
        if (SelectionOps.isPresent(model, node)) {
            setStyled(treeContext.expandFiltered, TextStyle.HIGHLIGHTED);
            if (ctx.pending) {
                appendLabel("Expand filtered calls");
            }
            addSpacer(DpiScale.GAP);
        }

        int index = callFrame.getIndex();
        // ctx.done selects the full name, which adds the grayed outer-name prefix.
        writeFrameName(this, model.getDataSource().getState(), index, ctx.done);
    }

    /**
     * Special roots print their bare name, and non-Java methods write themselves. Own-time frames
     * write a location inside the owning method, or nothing if no owner event is found. Other
     * methods print Class.method, preceded by the grayed outer name and a dot when fullName is set
     * and that name is non-empty. For example, outer name "a.b", simple name Foo and method bar
     * give "a.b." grayed, then "Foo.bar".
     */
    public static void writeFrameName(
        @NotNull StyledTextBuilder text, @NotNull ProfilingSession snapshot, int index, boolean fullName)
    {
        MethodInfo event = snapshot.requireMethod(index);
        if (event.isSpecialRoot) {
            text.appendText(event.getName());
        } else if (event.isNonJava()) {
            event.writeName(text);
        } else if (event.isOwn) {
            // show the location within the owning method
            MethodInfo ownerEvent = snapshot.findEvent(snapshot.getStackTable().getOwnerIndex(index));
            if (ownerEvent != null) {
                ownerEvent.writeLocation(text, snapshot.getEventEnd(index), TextStyle.PLAIN,
                    null, null);
            }
        } else {
            ClassName owner = event.getOwner();
            if (fullName) {
                String packageName = owner.getOuterName();
                if (!packageName.isEmpty()) {
                    text.appendStyled(packageName, TextStyle.GRAYED);
                    text.appendStyled(".", TextStyle.GRAYED);
                }
            }
            text.appendText(owner.getSimpleName());
            text.appendText(".");
            String methodName = event.getName();
            int overloadingSuffixStart = -1;
            if (overloadingSuffixStart < 0) {
                text.appendText(methodName);
            } else {
                String subStr = methodName.substring(0, overloadingSuffixStart + 1);
                String suffix = methodName.substring(overloadingSuffixStart + 1);
                text.appendText(subStr).appendText(suffix);
            }
        }
    }

    private void refreshModel()
    {
        model.refresh();
    }

    /**
     * This raw-typed override casts the element and forwards it to the typed overload, so an
     * element that is not a CallNode throws ClassCastException.
     */
    @Override
    protected void onElement(@NotNull ElementView tree, @NotNull Object node, int modifiers)
    {
        onElement(tree, (CallNode) node, modifiers);
    }
}
