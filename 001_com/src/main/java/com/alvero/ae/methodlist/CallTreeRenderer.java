/*
 * Renders one call-tree row through the element builder. configure reads the row's CallNode and,
 * depending on the payload (thread, call frame, source point, probe event or reserved object
 * entry), appends icons, styled text, spacing and hints. A call frame can combine a filtered-calls
 * count label, a hotspot icon chosen from metric ratios, the caller's location and a method header
 * whose icon depends on the RenderMode. collectTargets handles activation of the same rows: it
 * opens probe events, or attaches and detaches filtered calls through the CallContext given to
 * setFilter. The static appendMethodName helpers format a method name as rich text or as a plain
 * string.
 */
package com.alvero.ae.methodlist;

import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ui.TracingMode;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.NullChecks;
import com.alvero.annotations.Nullable;
import com.alvero.InstantUtils;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.probe.db.ProbeNode;
import com.alvero.probe.db.ProbeType;
import com.alvero.probes.ProbeConstants;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ae.calltree.EventViews;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.inspect.Reserved;
import com.alvero.ae.statistics.TimeLabels;

import javax.swing.Icon;

public final class CallTreeRenderer extends ElementBuilder {
    public static final @NotNull String ELLIPSIS_TEXT = "<...>";
    public static final @NotNull String EXPAND_FILTERED_TEXT = "Expand filtered calls";
    public static final @NotNull String UNDO_EXPAND_FILTERED_TEXT = "Undo \"Expand Filtered Calls\"";

    /**
     * Pluralizes the label: a count of 1 gives "<1 call>", 3 gives "<3 calls>", and 0 or negative
     * counts also take the plural form.
     */
    public static @NotNull String callCountLabel(int count) {
        return "<" + count +(count == 1 ? " call>" : " calls>");
    }

    /**
     * The mode picks the method icon in renderMethodHeader. Only DIRECT_CALL shows filtered-call
     * counts in configure, and METHOD_LIST_CALL_COUNTING drops the icon tooltip and the ellipsis
     * placeholder.
     */
    public enum RenderMode {
        DIRECT_CALL, BACK_CALL, METHOD_LIST, METHOD_LIST_CALL_COUNTING
    }

    private final @NotNull ServiceComponent context;
    private final @NotNull IconSet icons;
    private final @NotNull Database dataSource;
    private final @NotNull RenderMode mode;
    /**
     * Per-frame metrics used for hotspot icons; when this is null, pickIcon returns null and no
     * hotspot icon is drawn.
     */
    private final @Nullable ExclusiveSizeNode threadStats;
    private final @NotNull TracingMode markMode;

    /**
     * Must be non-null before configure renders a non-root call frame while expandFiltered is on
     * in DIRECT_CALL mode. It must also be set before collectTargets sees a call frame, because
     * both paths call requireNonNull on it.
     */
    private @Nullable CallContext filter;
    /**
     * All four display flags default to on; the setters below change them for rows configured
     * afterwards.
     */
    private boolean expandFiltered = true;
    private boolean showPlaceholder = true;
    private boolean showDetails = true;
    private boolean showFilterIcons = true;
    /**
     * Style for the location text written for callers and methods.
     */
    private @NotNull TextStyle textStyle = TextStyle.focusedTab;

    public CallTreeRenderer(@NotNull ServiceComponent context, @NotNull Database dataSource, @NotNull RenderMode mode,
                      @Nullable ExclusiveSizeNode threadStats, @NotNull TracingMode markMode) {
        assert context != null;
        assert dataSource != null;
        assert mode != null;
        assert markMode != null;
        this.context = context;
        // Icons are read once from the service component and reused for every row.
        this.icons = context.getIcons();
        this.dataSource = dataSource;
        this.mode = mode;
        this.threadStats = threadStats;
        this.markMode = markMode;
    }

    /**
     * Without thread statistics, rows never get a hotspot icon.
     */
    public CallTreeRenderer(@NotNull ServiceComponent context, @NotNull Database dataSource, @NotNull RenderMode mode, @NotNull TracingMode markMode) {
        this(context, dataSource, mode, null, markMode);
    }

    public void setFilter(@Nullable CallContext filter) {
        this.filter = filter;
    }

    @Override
    protected void configure(@NotNull ActionContext context) {
        assert context != null;
        // The row value must be a CallNode; any other value fails this cast with a
        // ClassCastException.
        CallNode node = (CallNode)context.value;

        if (node instanceof CallEntry) {
            CallEntry callablePath = ((CallEntry) node);
            Object data = callablePath.data;
            if (data instanceof ThreadInfo) {
                ThreadInfo thread = (ThreadInfo) data;
                ElementInfo.describe(thread, this, icons);
            } else if (data instanceof CallFrame) {
                CallFrame frame = (CallFrame) data;

                // The root frame stands for all threads together, so it gets a fixed label and no
                // method details.
                if (frame.isRoot()) {
                    withText("<All threads>");
                } else {
                    ThreadInfo thread = callablePath.node;
                    int index = frame.getIndex();
                    ProfilingSession snapshot = dataSource.getState();
                    MethodInfo method = snapshot.requireMethod(index);
                    // For an own method the header is skipped below, but the location details are
                    // still written whatever showDetails says.
                    boolean token = method.isOwn;

                    boolean isLeaf = false;
                    // Filtered-call handling applies only in direct-call trees. When hasEntry is
                    // true, the frame gets the ellipsis placeholder through renderMethodHeader.
                    // Otherwise a positive countOf result becomes a label, so a count of 4 renders
                    // "<4 calls>".
                    if (expandFiltered && mode == RenderMode.DIRECT_CALL) {
                        final CallContext f= NullChecks.requireNonNull(filter);
                        isLeaf = SelectionOps.hasEntry(f, callablePath);
                        if (!isLeaf) {
                            int count = SelectionOps.countOf(f, callablePath);
                            if (count > 0) {
                                addText(callCountLabel(count), TextStyle.pinnedTab);
                                // The hint goes only on the active row.
                                if (context.active) addHint(EXPAND_FILTERED_TEXT);
                                addSpacing(DpiScale.SMALL);
                            }
                        }
                    }

                    // An index of -1, or no thread statistics, yields no icon.
                    Icon hotspotIcon = pickIcon(thread, index);
                    if (hotspotIcon != null) {
                        addIcon(hotspotIcon);
                        addSpacing(DpiScale.SMALL);
                    }

                    if (showDetails || token) {
                        if (token && showFilterIcons) {
                            addIcon(IconSet.defaultLabelIcon);
                            addSpacing(DpiScale.SMALL);
                        }
                        // The caller's location is written at the position returned by getEventEnd
                        // for this frame. If no method is found for the parent frame, nothing is
                        // written.
                        MethodInfo parent = snapshot.findEvent(snapshot.getStackTable().parentFrame(index));
                        if (parent != null) {
                            parent.writeLocation(this, snapshot.getEventEnd(index), textStyle, null, DpiScale.SMALL);
                        }
                    }

                    if (!token) {
                        renderMethodHeader(method, isLeaf, context.active);
                    }
                }
            } else if (data instanceof SourcePoint) {
                SourcePoint mNode = (SourcePoint) data;
                // Source points render like plain methods, but carry their own line number.
                renderMethod(mNode.method, mNode.line, context.active);
                if (mNode.visited) {
                    withText(" (The method calls itself recursively)");
                }
            } else if (data instanceof ProbeNode) {
                ProbeNode probePath = (ProbeNode) data;

                ProbeType type = probePath.getType();
                addIcon(type.getIcon(icons));
                addSpacing(DpiScale.SMALL);
                addText(type.getTag(), TextStyle.focusedTab);

                addSpacing(DpiScale.SMALL);
                addText(Strings.toDisplayText(probePath.name), TextStyle.pinnedTab);
                // Hints go only on the active row. With fewer than two events a short hint is
                // used, which also keeps maxValue from being zero in the average's division.
                if (context.active)
                    addHint(probePath.maxValue < 2 ? "Open event" :
                            "Open the longest ("+ TimeLabels.formatCount(InstantUtils.nanosToMillis(probePath.lastValue))+"ms) of "+
                            TimeLabels.formatCount(probePath.maxValue)+" events (average "+TimeLabels.formatCount(
                            probePath.sumValue/probePath.maxValue/1000)+" ms)");

            } else if (data instanceof Reserved) {
                withText("<Objects without allocation information>");
            } else {
                // Any other payload type aborts rendering of this row with an exception.
                throw new UnexpectedValueException(data);
            }
        } else if (node instanceof NamedValue) {
            withText(((NamedValue) node).getValue());
        } else if (node instanceof MethodInfo) {
            renderMethod((MethodInfo)node, 0, context.active);
        } else {
            // Node types not handled above produce an empty row.
            Utils.noOp();
        }
    }

    /**
     * The header comes first and then the method's own location at the given line, so the name
     * precedes its source position.
     */
    private void renderMethod(@NotNull MethodInfo method, int lineNumber, boolean selected) {
        assert method != null;
        renderMethodHeader(method, false, selected);
        method.writeLocation(this, lineNumber, textStyle, DpiScale.SMALL, null);
    }

    /**
     * Read once when the class loads and true unless the property says otherwise; when true, a
     * known thread's own root value is the reference for hotspot ratios.
     */
    private final static boolean perThreadMaxEnabled = SystemProperties.getBooleanProperty("yjp.per.thread.max", true);

    private @Nullable Icon pickIcon(@Nullable ThreadInfo t, int index) {
        if (index == -1 || threadStats == null) return null;

        Metric m = threadStats.child;
        long max;
        // Index 0 holds the reference value: per thread when enabled and a thread is given,
        // otherwise taken from the whole sample.
        if (perThreadMaxEnabled && t != null) {
            max = m.getThreadValue(t, 0);
        } else {
            max = m.getSampleValue(0);
        }
        if (max <= 0) return null;
        long cost = m.getSampleValue(index);
        // Frames whose cost is below the metric's scale unit get no icon.
        if (cost < m.getScale()) return null;
        if (cost / (float) max < 0.03f) return null;
        // For example, a reference value of 1000 and a frame cost of 50 give 0.05, which passes
        // the 3% cut. If the statistics value at the frame is 2, then 2/50 = 0.04 is under 5% and
        // the caller-of-hotspot icon is used; otherwise the hotspot icon is used.
        return threadStats.getSampleValue(index) / (float)cost < 0.05f ? icons.callerOfHotSpotLabel : icons.hotSpotMethodLabel;
    }

    private void renderMethodHeader(@NotNull MethodInfo method, boolean hasFiltered, boolean selected) {
        assert method != null;

        // Marked methods get the empty variants of the direct and back call icons, and unmarked
        // ones get the filled variants.
        boolean tm = method.isMarked();
        final Icon icon;
        switch (mode) {
            case DIRECT_CALL:
                icon = tm ? icons.callDiagEmptyIcon : icons.callDiagFilledIcon;
                break;
            case BACK_CALL:
                icon = tm ? icons.backCallEmptyIcon : icons.backCallFilledIcon;
                break;
            case METHOD_LIST:
            case METHOD_LIST_CALL_COUNTING:
                icon = icons.callHorIcon(tm);
                break;
            default:
                throw new UnexpectedValueException(mode);
        }
        // Call-counting lists show the bare icon, without the filter tooltip and never with the
        // ellipsis.
        if (mode != RenderMode.METHOD_LIST_CALL_COUNTING) {
            if (showFilterIcons) addIcon(icons.labeled(icon, tm ? "Filtered method - see \"Settings | Filters...\"" : "Non-filtered method - see \"Settings | Filters...\""));

            if (hasFiltered && showPlaceholder) {
                addText(ELLIPSIS_TEXT, TextStyle.pinnedTab);
                if (selected) addHint(EXPAND_FILTERED_TEXT);
            }
        } else {
            if (showFilterIcons) addIcon(icon);
        }

        // The adaptive-tracing marker appears only when the renderer was built with
        // MARK_ADAPTIVE_TRACING.
        if (method.isExcludedByAdaptiveTracing() && markMode== TracingMode.MARK_ADAPTIVE_TRACING) {
            addSpacing(DpiScale.TINY);
            addIcon(icons.excludedByAdaptiveTracingIcon);
        }
        // Spacing is added only after some part was already emitted, so a row never starts with a
        // gap.
        if (getPartCount() > 0) addSpacing(DpiScale.SMALL);
        appendMethodName(this, method, false);
    }

    /**
     * Special roots print only their name, and non-Java methods use their own writer. Java methods
     * print the outer name and a dot when present, then the simple class name in activeTab style,
     * a dot, the method or display name in activeTab style, and finally the formatted signature.
     */
    public static void appendMethodName(TextOutput out, MethodInfo me, boolean useDisplayName) {
        if (me.isSpecialRoot) {
            out.withText(me.getName());
        } else if (me.isNonJava()) {
            me.writeName(out);
        } else {
            ClassName type = me.getOwner();
            String outerName = type.getOuterName();
            if (!outerName.isEmpty()) {
                out.withText(outerName).withText(".");
            }
            out.addText(type.getSimpleName(), TextStyle.activeTab);
            out.withText(".");

            String name = useDisplayName ? me.getDisplayName() : me.getName();
            int lambdaIndex = -1;
            if (lambdaIndex < 0) {
                out.addText(name, TextStyle.activeTab);
            } else {
                out.withText(name.substring(0, lambdaIndex + 1)).addText(name.substring(lambdaIndex + 1), TextStyle.activeTab);
            }
            out.withText(me.getSignature().format());
        }
    }

    /**
     * Plain-text variant that leaves out the outer class. The signature is kept only if the whole
     * builder stays shorter than length. For example, 20 characters already present plus a
     * 13-character signature against a length of 30 give 33, so "(...)" is appended instead.
     */
    public static void appendMethodName(StringBuilder sb, MethodInfo me, boolean useDisplayName, int length) {
        if (me.isSpecialRoot) {
            sb.append(me.getName());
        } else {
            sb.append(me.getOwner().getSimpleName()).append(".");
            String name = useDisplayName ? me.getDisplayName() : me.getName();
            int lambdaIndex = -1;
            if (lambdaIndex < 0) {
                sb.append(name);
            } else {
                sb.append(name.substring(0, lambdaIndex + 1)).append(name.substring(lambdaIndex + 1));
            }
            String sig = me.getSignature().format();
            if (sb.length() + sig.length() < length) sb.append(sig);
            else sb.append("(...)");
        }
    }

    /**
     * Activation of a row. A probe event opens in the event view unless the probe constants ignore
     * its row. A call frame with hasEntry true is attached to the group through the filter;
     * otherwise a frame with a positive countOf is detached. Other rows do nothing.
     */
    protected void collectTargets(@NotNull ActionGroup<?> group, @NotNull CallNode element) {
        assert group != null;
        assert element != null;
        if (element instanceof CallEntry) {
            CallEntry entry = (CallEntry) element;
            Object data = entry.data;
            if (data instanceof ProbeNode) {
                ProbeNode probeNode = (ProbeNode) data;
                int row = probeNode.count;
                if (!ProbeConstants.shouldIgnoreRow(row)) {
                    EventViews.showEvent(context, ActionContexts.createContext(group), new RecordRef(dataSource, row));
                }
            } else if (data instanceof CallFrame) {
                // The filter must already be set here, in every render mode.
                final CallContext f= NullChecks.requireNonNull(filter);
                if (SelectionOps.hasEntry(f, entry)) {
                    SelectionOps.attach(f, entry, group);
                } else if (SelectionOps.countOf(f, entry) > 0) {
                    SelectionOps.detach(f, entry, group);
                }
            }
        }
    }

    public void setExpandFiltered(boolean expandFiltered) {
        this.expandFiltered = expandFiltered;
    }

    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setShowFilterIcons(boolean showFilterIcons) {
        this.showFilterIcons = showFilterIcons;
    }

    // The flame graph tooltip turns the name cell's extras off under these names (all four off there).
    public void setShowIcon(boolean show) { setShowFilterIcons(show); }

    public void setShowPackage(boolean show) { setExpandFiltered(show); }

    public void setShowSignature(boolean show) { setShowPlaceholder(show); }

    public void setShowLocation(boolean show) { setShowDetails(show); }

    public void setStyle(@NotNull TextStyle textStyle) { setTextStyle(textStyle); }

    /**
     * Takes effect for rows configured afterwards and styles both caller and method location text.
     */
    public void setTextStyle(@NotNull TextStyle textStyle) {
        assert textStyle != null;
        this.textStyle = textStyle;
    }

    // Untyped entry point; delegates to the typed variant
    @Override
    protected void collectTargets(@NotNull ActionGroup group, @NotNull Object element) {
        // Any element that is not a CallNode fails the cast below.
        assert group != null;
        assert element != null;
        collectTargets(group, (CallNode) element);
    }
}
