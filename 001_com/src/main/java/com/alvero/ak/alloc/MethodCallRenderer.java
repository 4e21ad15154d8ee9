/*
 * Renders one row of a call tree as a sequence of styled texts, icons and action links in a table
 * cell. applyConfig dispatches on the row value. AllocationEntry rows are rendered by their data:
 * a thread header, a call frame, a plain recursive-method row, a query key or an objects
 * placeholder. StringValue and Method rows are handled directly. Call-frame rows can get a
 * filtered-call count link, a hot-spot icon from the CPU weights, the caller's location and the
 * method label, whose icon depends on the mode. decorateRow acts on a row: it opens a query key's
 * event, or replaces or resets a frame's expansion through FilteredCallExpander using filterState.
 * Setters toggle the display options.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.columns.DetailViewOpener;
import com.alvero.ak.arrayview.ObjectMarker;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.Metric;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ThreadRecord;
import com.alvero.query.QueryKey;
import com.alvero.query.QueryKind;
import com.alvero.reference.ClassRef;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.IconTarget;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.Style;
import com.alvero.ui.TraceMode;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.util2.Checks;
import com.alvero.util2.Failures;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.probes.ProbeConstants;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MethodCallRenderer extends ColumnHtmlRenderer
{
	@NotNull
	public static final String ELLIPSIS_TEXT = "<...>";
	@NotNull
	public static final String EXPAND_FILTERED_TEXT = "Expand filtered calls";
	@NotNull
	public static final String UNDO_EXPAND_TEXT = "Undo \"Expand Filtered Calls\"";

	/**
	 * One call gives "<1 call>", and three give "<3 calls>".
	 */
	@NotNull
	public static String formatCallCount(int count)
	{
		@NotNull String text =
			"<" + count + (count == 1 ? " call>" : " calls>");
		return text;
	}

	/**
	 * Supplies the icon set and is passed on when opening an event view.
	 */
	@NotNull
	private final AppComponent2 tree;
	@NotNull
	private final IconSet icons;

	@NotNull
	private final Database dataSource;
	@NotNull
	private final Mode mode;
	/**
	 * When null, no hot-spot icons are drawn.
	 */
	@Nullable
	private final ExclusiveWeight cpuStats;

	@NotNull
	private final TraceMode tracingMode;

	/**
	 * Holds the expansion state that frame rows and decorateRow consult.
	 */
	@Nullable
	private AllocationSession filterState;

	// settings
	private boolean expandFilteredCalls = true;
	private boolean showEllipsis = true;
	private boolean showLineIcons = true;
	private boolean showFilterIcons = true;
	@NotNull
	private Style textStyle = Style.MUTED_TEXT;

	public MethodCallRenderer(
		@NotNull AppComponent2 tree, @NotNull Database dataSource, @NotNull Mode mode,
		@Nullable ExclusiveWeight cpuStats, @NotNull TraceMode tracingMode) {
		super();
		this.tree = tree;
		this.icons = tree.getIcons();

		this.dataSource = dataSource;
		this.mode = mode;
		this.cpuStats = cpuStats;

		this.tracingMode = tracingMode;
	}

	public MethodCallRenderer(@NotNull AppComponent2 tree, @NotNull Database dataSource, @NotNull Mode mode, @NotNull TraceMode tracingMode) {
		this(tree, dataSource, mode, null, tracingMode);
	}

	public enum Mode { DIRECT_CALL, BACK_CALL, METHOD_LIST, METHOD_LIST_CALL_COUNTING }

	public void setFilterState(@Nullable AllocationSession filterState) {
		this.filterState = filterState;
	}

	@Override
	protected void applyConfig(@NotNull CellState state) {
		// Every row value must be a CallTreeNode, or the cast fails.
		CallTreeNode value = (CallTreeNode) state.value;
		if (value instanceof AllocationEntry ae)
		{
			Object data = ae.data;
			if (data instanceof ThreadRecord thread)
			{
				ObjectDetails.appendHeaderWithIcons(thread, this, icons);
			}
			else if (data instanceof CallFrame frame)
			{
				if (frame.isRoot())
				{
					withDefaultText("<All threads>");
				}
				else
				{
					ThreadRecord owner = ae.owner;

					int node = frame.getIndex();
					@NotNull ProfilingContext context = dataSource.getState();
					@NotNull Method method = context.getMethod(node);
					// Pseudo methods always show their location but never the method label.
					boolean sample = method.ownPseudo;

					boolean hasAdditions = false;
					// Count links appear only in DIRECT_CALL mode with expansion on. When
					// hasAllocation is true, the count is skipped and the label later shows the
					// ellipsis. Otherwise a positive count shows as accent text, with an action
					// only while editing.
					if (expandFilteredCalls && mode == Mode.DIRECT_CALL)
					{
						AllocationSession f = filterState;
						if (f == null)
							Checks.checkNotNull();
						hasAdditions = FilteredCallExpander.hasAllocation(f, ae);
						if (!hasAdditions)
						{
							int count = FilteredCallExpander.countAllocations(f, ae);
							if (count > 0)
							{
								withText(formatCallCount(count), Style.ACCENT_TEXT);
								if (state.editing)
									withAction(EXPAND_FILTERED_TEXT);
								withSpacing(Dimens.SPACING_XS);
							}
						}
					}
					@Nullable Icon hotSpotIcon = hotSpotIcon(owner, node);
					if (hotSpotIcon != null)
					{
						withIconOnly(hotSpotIcon);
						withSpacing(Dimens.SPACING_XS);
					}

					// Pseudo methods show their location even when line icons are switched off.
					boolean showLocation = showLineIcons || sample;
					if (showLocation)
					{
						if (sample && showFilterIcons)
						{
							withIconOnly(IconSet.sampleBadge);
							withSpacing(Dimens.SPACING_XS);
						}
						// The location comes from the parent frame's method but uses this node's
						// line.
						@Nullable Method parent = context.findMethod(context.getMarkers().parentFrameOf(node));
						if (parent != null)
							parent.appendLocation(this, context.getLineOf(node), textStyle, null, Dimens.SPACING_XS);
					}

					if (!sample)
						renderMethodLabel(method, hasAdditions, state.editing);
				}
			}
			else if (data instanceof PlainRow plainRow)
			{
				renderMethodLine(plainRow.point, plainRow.line, state.editing);
				if (plainRow.selected)
					withDefaultText(" (The method calls itself recursively)");
			}
			else if (data instanceof QueryKey key)
			{
				@NotNull QueryKind kind = key.getKind();
				withIconOnly(kind.getIcon(icons));
				withSpacing(Dimens.SPACING_XS);
				withText(kind.getLabel(), Style.MUTED_TEXT);
				withSpacing(Dimens.SPACING_XS);
				withText(StringUtils.toDisplayText(key.sql), Style.ACCENT_TEXT);
				if (state.editing)
				{
					// With fewer than 2 events the link only opens the event. Otherwise lastTime
					// is at least 2, so the average division never divides by zero. For example,
					// totalTime 8,000,000 and lastTime 4 give an average of 2000.
					withAction(key.lastTime < 2 ? "Open event" :
						"Open the longest (" + ValueFormatter2.formatCount(key.totalBytes / 1000 / 1000) + "ms) of " + ValueFormatter2.formatCount(key.lastTime) + " events (average " + ValueFormatter2.formatCount(key.totalTime / key.lastTime / 1000) + " ms)");
				}
			}
			else if (data instanceof ObjectMarker)
			{
				withDefaultText("<Objects without allocation information>");
			}
			else throw new UnsupportedOsException(data);
		}
		else if (value instanceof StringValue)
		{
			withDefaultText(((StringValue) value).getValue());
		}
		else if (value instanceof Method)
		{
			renderMethodLine((Method) value, 0, state.editing);
		}
		else
		{
			// Any other row value type ends here.
			Failures.unreachable();
		}
	} // applyConfig(@NotNull CellState)

	/**
	 * Render method line: icon, styled name and location.
	 * Note: the location gets leading spacing (SPACING_XS), no trailing spacing.
	 */
	private void renderMethodLine(@NotNull Method method, int node, boolean editing)
	{
		renderMethodLabel(method, false, editing);
		method.appendLocation(this, node, textStyle, Dimens.SPACING_XS, null);
	} // renderMethodLine()

	/**
	 * Read once when the class loads, and true unless the property says otherwise.
	 */
	private final static boolean perThreadMaxEnabled = SystemProperties.getBoolean("yjp.per.thread.max", true);

	/**
	* @param thread
	* null if not available
	*/
	@Nullable
	private Icon hotSpotIcon(@Nullable ThreadRecord thread, int node)
	{
		// No frame index or no CPU weights means no icon.
		if (node == -1 || cpuStats == null)
			return null;
		{
			@NotNull Metric self = cpuStats.baseNode;

			// The reference total is the value at index 0, per thread when enabled and a thread is
			// known.
			long selfValue = perThreadMaxEnabled && thread != null ? self.getValueFor(thread, 0) : self.getValue(0);
			if (selfValue <= 0)  // no CPU info
				return null;

			// Values below the metric's ratio, or under 3% of the reference, get no icon. For
			// example, a reference of 1000 needs a node value of at least 30.
			long nodeValue = self.getValue(node);

			// too small value
			if (nodeValue < self.getRatio())
				return null;

			// share too small as well
			float share = nodeValue / (float) selfValue;
			if (share < 0.03f)
				return null;

			// relative cost on the method itself
			long onSelf = cpuStats.getValue(node);
			// The share of the node's cost spent in the method itself picks the icon. For example,
			// onSelf 2 of nodeValue 50 gives 0.04, below 0.05, so the caller-of-hot-spot icon is
			// used.
			float relShare = onSelf / (float) nodeValue;
			if (relShare < 0.05f)
				return icons.callerOfHotSpotLabel;
			return icons.hotSpotLargeLabel;
		}
	} // hotSpotIcon()

	/**
	 * Method label without location
	 */
	private void renderMethodLabel(@NotNull Method method, boolean isExpandedCall, boolean editing)
	{
		boolean flag = method.isFlagged();

		@NotNull Icon icon;
		// In the call modes, flagged methods get the empty icon and others the filled one;
		// BACK_CALL uses the animated variants.
		switch (mode)
		{
			case DIRECT_CALL:
				icon = flag ? icons.callDiagEmptyIcon : icons.callDiagFilledIcon;
				break;
			case BACK_CALL:
				icon = flag ? icons.callDiagEmptyAnimatedIcon : icons.callDiagFilledAnimatedIcon;
				break;
			case METHOD_LIST:
			case METHOD_LIST_CALL_COUNTING:
				icon = icons.getCallIcon(flag);
				break;
			default:
				throw new UnsupportedOsException(mode);
		} // switch(mode)
		// Call-counting mode shows the bare icon with no tooltip label and never the ellipsis.
		if (mode == Mode.METHOD_LIST_CALL_COUNTING)
		{
			if (showFilterIcons)
				withIconOnly(icon);
		}
		else
		{
			if (showFilterIcons)
			{
				withIconOnly(icons.labelIcon(
					icon, flag ? "Filtered method - see \"Settings | Filters...\"" : "Non-filtered method - see \"Settings | Filters...\""
				));
			}
			if (isExpandedCall && showEllipsis)
			{
				withText(ELLIPSIS_TEXT, Style.ACCENT_TEXT);
				if (editing)
					withAction(EXPAND_FILTERED_TEXT);
			}
		}
		if (method.isExcludedByAdaptiveTracing()
			&& tracingMode == TraceMode.MARK_ADAPTIVE_TRACING)
		{
			withSpacing(Dimens.SPACING_XXS);
			withIconOnly(icons.excludedByAdaptiveTracingLabel);
		}

		if (getSpacing() > 0)
			withSpacing(Dimens.SPACING_XS);
		if (!method.internal)
		{
			int mask = method.getMask();
			// The wall-time prefix appears only when WALL_TIME is set and ALWAYS_WALL_TIME is not.
			if (Method.WALL_TIME.matches(mask) && !Method.ALWAYS_WALL_TIME.matches(mask))
				withDefaultText("[Wall Time] ");
		}
		appendMethodName(this, method, false);
	} // renderMethodLabel()

	public static void appendMethodName(IconTarget target, Method method, boolean simpleName)
	{
		// Internal methods print their plain name, and non-Java methods render themselves.
		// Otherwise the class's simple name and a dot come first when non-empty, then the bold
		// Java name, the bold method name and the signature.
		if (method.internal)
			target.withDefaultText(method.getName());
		else if (method.isNonJava())
			method.appendName(target);
		else
		{
			@NotNull String packageName;
			@NotNull ClassRef cls = method.getClassName();
			packageName = cls.getSimpleName();
			if (!packageName.isEmpty())
				target.withDefaultText(packageName).withDefaultText(".");
			target.withText(cls.toJavaName(), Style.BOLD_TEXT);

			target.withDefaultText(".");
			String name = simpleName ? method.getBaseName() : method.getName();
			int nestedClassEnd = -1;
			if (nestedClassEnd < 0)
				target.withText(name, Style.BOLD_TEXT);
			else
			{
				String ownerPart = name.substring(0, nestedClassEnd + 1);
				String methodPart = name.substring(nestedClassEnd + 1);
				target.withDefaultText(ownerPart).withText(methodPart, Style.BOLD_TEXT);
			}
			target.withDefaultText(method.getSignature().toDisplayString());
		}
	} // appendMethodName()

	public static void appendMethodToBuilder(StringBuilder builder, Method method, boolean simpleName, int maxLength)
	{
		if (method.internal)
			builder.append(method.getName());
		else
		{
			@NotNull ClassRef cls = method.getClassName();
			builder.append(cls.toJavaName());

			builder.append(".");
			String name = simpleName ? method.getBaseName() : method.getName();
			int nestedClassEnd = -1;
			if (nestedClassEnd < 0)
				builder.append(name);
			else
			{
				String ownerPart = name.substring(0, nestedClassEnd + 1);
				String methodPart = name.substring(nestedClassEnd + 1);
				builder.append(ownerPart);
				builder.append(methodPart);
			}
			String sign = method.getSignature().toDisplayString();
			// The signature is added only if the text stays under maxLength; otherwise "(...)"
			// stands in. For example, a length of 40 plus a signature of 15 against a maxLength of
			// 50 gives "(...)".
			if (builder.length() + sign.length() < maxLength)
				builder.append(sign);
			else
				builder.append("(...)");
		}
	} // appendMethodToBuilder()

	protected void decorateRow(@NotNull DataView<?> view, @NotNull CallTreeNode node)
	{
		if (node instanceof AllocationEntry entry)
		{
			Object data = entry.data;
			if (data instanceof QueryKey queryKey)
			{
				// The query key's executions value serves as the event id; rows that
				// ProbeConstants says to ignore open nothing.
				int firstId = queryKey.executions;
				if (!ProbeConstants.shouldIgnoreRow(firstId))
				{
					@NotNull final ActionContext context = ComponentContextFactory.forComponent(view);
					DetailViewOpener.showEvent(tree, context, new RecordRef(dataSource, firstId));
				}
				return;
			}
			if (!(data instanceof CallFrame))
				return;
			AllocationSession f = filterState;
			if (f == null)
				Checks.checkNotNull();
			// A row with an expansion has it replaced, and a row with a positive filtered count
			// has it reset. Other frame rows are left unchanged.
			if (FilteredCallExpander.hasAllocation(f, entry))
				FilteredCallExpander.replaceEntry(f, entry, view);
			else if (FilteredCallExpander.countAllocations(f, entry) > 0)
				FilteredCallExpander.resetEntry(f, entry, view);
		}
	} // decorateRow(DataView,CallTreeNode)


	public void setExpandFilteredCalls(boolean expandFilteredCalls) {
		this.expandFilteredCalls = expandFilteredCalls;
	}

	public void setShowEllipsis(boolean showEllipsis) {
		this.showEllipsis = showEllipsis;
	}

	public void setShowLineIcons(boolean showLineIcons) {
		this.showLineIcons = showLineIcons;
	}

	public void setShowFilterIcons(boolean showFilterIcons) {
		this.showFilterIcons = showFilterIcons;
	}

	public void setTextStyle(@NotNull Style style) {
		this.textStyle = style;
	}

	/**
	 * The untyped override casts the node and forwards it to the CallTreeNode overload.
	 */
	@Override
	protected void decorateRow(@NotNull DataView view, @NotNull Object node)
	{
		decorateRow(view, ((CallTreeNode) node));
	}
}
