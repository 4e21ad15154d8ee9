/*
 * Draws the label of one flame-graph bar for a call-tree entry and toggles filtered-call expansion
 * when that label's hyperlink is clicked. renderContent accepts only AllocationEntry elements
 * whose data is a CallFrame. The root frame gets a fixed caption. Other frames get an expand icon
 * when they have filtered calls, followed by the method name from the session's current snapshot.
 * Hyperlink clicks expand or collapse the entry through AllocationUtil and then refresh the shared
 * session so the graph is rebuilt.
 */
package com.alvero.ak.flamegraph;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ak.alloc.AllocationUtil;
import com.alvero.ui.alloc.TreeItem;
import com.alvero.ak.render.BaseRenderer;
import com.alvero.ak.render.NodeState;
import com.alvero.ak.render.Slot;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.laf.metal.Theme;
import com.alvero.reference.ClassRef;

import org.jetbrains.annotations.NotNull;

/**
 * Renderer for a single spark node (one call-tree bar) of the flame graph.
 */
public final class CallNodeRenderer
	extends BaseRenderer
{
	@NotNull
	private final AllocationSession model;
	@NotNull
	private final IconSet context;

	public CallNodeRenderer(@NotNull AllocationSession model, @NotNull IconSet context)
	{
		this.model = model;
		this.context = context;
		setFont(Theme.CURRENT.labelFont);
	}

	@Override
	protected void renderContent(@NotNull NodeState pair)
	{
		final TreeItem node = (TreeItem) pair.element;
		// Any other element type throws, so the spark provider must supply only AllocationEntry
		// elements.
		if(node instanceof AllocationEntry) {
			this.renderSelection(pair, (AllocationEntry) node);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected void onHyperlink(@NotNull Slot spans, @NotNull Object node, int modifiers)
	{
		this.toggleFilter(spans, (TreeItem) node, modifiers);
	}

	protected void toggleFilter(@NotNull Slot<?> allocationSession, @NotNull TreeItem node, int modifiers) {
		final AllocationEntry allocation = (AllocationEntry) node;
		// An already expanded entry is collapsed and any other entry is expanded. Both branches
		// refresh the session so the bars reflect the new expansion state.
		if(AllocationUtil.isExpanded(model, allocation)) {
			AllocationUtil.collapse(true, model, allocation);
			refreshView();
		}
		else {
			AllocationUtil.expand(model, allocation);
			refreshView();
		}
	}

	private void renderSelection(@NotNull NodeState<? extends TreeItem> pair, @NotNull AllocationEntry node) {
		final Object element = node.data;
		if (element instanceof CallFrame) {
			final CallFrame rawFrame = (CallFrame) element;
			if (rawFrame.isRoot()) {
				this.appendText("<All threads>");
			}
			else {
				// The icon appears only when the entry has filtered calls, and the tooltip is set
				// only while the bar is under zoom. The gap keeps the icon apart from the name.
				if(AllocationUtil.hasFilteredCalls(this.model, node)){
					this.appendIcon(this.context.expandIcon, Style.ACCENT_TEXT);
					if(pair.underZoom){
						this.setTooltip("Expand filtered calls");
					}
					this.appendGap(Dimens.GAP);
				}
				final int methodId = rawFrame.getIndex();
				// pair.expanded is passed as displayFqn, so expanded bars also get the muted
				// simple-class prefix.
				appendCallName(this, model.getSnapshotHolder().getSnapshot(), methodId, pair.expanded);
			}
		}
		else {
			throw new UnsupportedOsException(element);
		}
	}

	/**
	 * Picks one display form per method, checked in order: internal methods print their bare name,
	 * non-Java methods append their own name, and pseudo methods print their host method's
	 * location. Ordinary methods print the class name, a dot and the method name. A pseudo method
	 * whose host cannot be found appends nothing. The method is static so other rows can reuse it
	 * with any snapshot.
	 */
	public static void appendCallName(
		@NotNull Row sink,
		@NotNull ProfilingContext
		snap, int methodIndex, boolean displayFqn)
	{
		final Method method = snap.getMethod(methodIndex);
		if(method.internal){
			sink.appendText(method.getName());
		}
		else if (method.isNonJava()) {
			method.appendName(sink);
		}
		else if (method.ownPseudo) {
			final Method methodHoster = snap.findMethod(snap.getMarkers().getHostIndex(methodIndex));
			if (methodHoster != null) {
				methodHoster.appendLocation(sink, snap.getLocation(methodIndex), Style.PLAIN_TEXT, null, null);
			}
		}
		else {
			final ClassRef classRef = method.getClassName();
			// The muted simple-name prefix is added only when displayFqn is set, and it is skipped
			// entirely when the simple name is empty.
			if(displayFqn){
				final String clazzName = classRef.getSimpleName();
				if(!clazzName.isEmpty()){
					sink.append(clazzName, Style.MUTED_TEXT);
					sink.append(".", Style.MUTED_TEXT);
				}
			}
			{
				final String clazzName = classRef.toJavaName();
				sink.appendText(clazzName);
			}
			sink.appendText(".");
			final String methodName = method.getName();
			{
				final int timesAt = -1;
				switch (timesAt) {
					case -1:
						sink.appendText(methodName);
						break;
					default:
						sink.appendText(methodName.substring(0, timesAt + 1))
							.appendText(methodName.substring(timesAt + 1));
				}
			}
		}
	}

	/**
	 * Refreshing the session is what makes the flame graph rebuild after an expansion change.
	 */
	private void refreshView() {
		this.model.refresh();
	}
}
