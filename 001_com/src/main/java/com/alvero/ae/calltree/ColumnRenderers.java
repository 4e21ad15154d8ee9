/*
 * Turns event table columns into tree cells and sort orders for rows of type T. createRenderer
 * picks a renderer by column kind: object references, numeric markers or longs, or the text, stack
 * and time columns. createRowRenderer wraps that renderer in a ValueBar or an ElementBuilder and
 * attaches it as the output sink before any cell is drawn. Each cell value comes from the
 * overridable rawValue, formatText and isFlagged hooks, so one subclass decides both what a cell
 * shows and how a comparator from createComparator sorts it. ObjectRange turns a row's frame and
 * primary values into a stack trace target.
 */
package com.alvero.ae.calltree;

import app.hash.IntCollection;

import com.alvero.InstantUtils;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.MemoryView;
import com.alvero.ui.Popups;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.statistics.TimeUnitChoice;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeValues;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.DerivedNode;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.IntValueColumn;
import com.alvero.snapshot.LifeTimeMetric;
import com.alvero.snapshot.ReferenceNode;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.MutableFlag;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.util.Comparator;

/**
 * Renders tree column cells for rows of type T and provides
 * <I>comparators</I> used to sort rows by a column.
 */
public abstract class ColumnRenderers<T> {
    /**
     * Sentinel a row reports for a column it has no value in; ObjectSet rows with it show an empty
     * numeric cell, and findTarget keeps its defaults when it appears.
     */
    protected static final long NO_VALUE = -2L;

    /**
     * Shown in a time column when the row's object is a null cell as reported by the ObjectRef
     * overload of isClosedFor.
     */
    protected static final String NOT_CLOSED_TEXT = "<Not closed>";
    /**
     * A frame cell whose text equals this or EMPTY_TEXT is written plainly, with no accent and no
     * "Open full stack" link.
     */
    protected static final String DASH_TEXT = "-";
    protected static final String EMPTY_TEXT = "";

    /**
     * Handed to each ObjectRange and MemoryView this class creates, and supplies the IDE navigator
     * for nullable columns.
     */
    @NotNull
    private final ServiceComponent context;
    /**
     * The frame, primary, time and end time columns of this table are matched by identity (==) to
     * choose how each column renders and sorts.
     */
    @NotNull
    public final EventTable columns;

    /**
     * Both arguments are stored as given; nothing is rendered until createRenderer or
     * createRowRenderer is called with a column.
     */
    protected ColumnRenderers(@NotNull final ServiceComponent context, @NotNull final EventTable columns) {
        this.context = context;
        this.columns = columns;
    }

    // Each hook hands on to the names the event tables and back traces override; the last link
    // throws, so a subclass that overrides none of them fails loudly.
    protected @NotNull String formatText(@NotNull T obj, @NotNull EventColumn column) {
        // Used both for cell text and by TextComparator, so what a subclass returns here is also
        // the sort key for text columns.
        return formatRow(obj, column);
    }

    protected @NotNull String formatRow(@NotNull T obj, @NotNull EventColumn column) {
        throw new UnsupportedOperationException(getClass().getName() + " formats no cell");
    }

    /**
     * A true result makes text cells muted and numeric cells call setStyle(MUTED).
     */
    protected boolean isFlagged(@NotNull T obj, @NotNull EventColumn column) {
        return isClosedFor(obj, column);
    }

    protected boolean isClosedFor(@NotNull T obj, @NotNull EventColumn column) {
        return isHighlighted(obj, column);
    }

    protected boolean isHighlighted(@NotNull T obj, @NotNull EventColumn column) {
        throw new UnsupportedOperationException(getClass().getName() + " flags no cell");
    }

    /**
     * Used for sort order, object ids, time values and frame and primary values in findTarget, so
     * one override serves them all.
     */
    protected long rawValue(@NotNull final T obj, @NotNull final EventColumn column) {
        return rowValue(obj, column);
    }

    protected long rowValue(@NotNull final T obj, @NotNull final EventColumn column) {
        return getSortValue(obj, column);
    }

    protected long getSortValue(@NotNull final T obj, @NotNull final EventColumn column) {
        throw new UnsupportedOperationException(getClass().getName() + " has no cell values");
    }

    /**
     * Every method has an empty default, so a renderer implements only the parts its column uses.
     */
    public interface Renderer<T> {
        default void renderCell(
            @NotNull final ActionContext<? extends T> context,
            @NotNull final T obj
        ) {
        }

        default void renderEvent(@NotNull final ActionGroup<?> group, @NotNull final T obj) {
        }

        default void attach(@NotNull final com.alvero.ae.tree.CellRenderer<? extends T> target) {
        }
    }

    // Marker for rows that refer to heap objects
    public interface ObjectLike {}

    // Row referring to a single object
    public interface ObjectRef extends ObjectLike {
        /**
         * Read by the ObjectRef overload of isClosedFor to ask whether this object's time cell is
         * a null cell.
         */
        int getId();
    }

    // Row referring to a set of objects
    public interface ObjectSet extends ObjectLike {
        /**
         * Each element is a row index passed to column.getValueAt to read one object id per row.
         */
        @NotNull
        IntCollection getObjects();
    }

    /**
     * The column is either a reference or numeric column, handled first, or a text, stack or time
     * column, handled by the renderer at the end; a column of neither kind throws
     * IllegalArgumentException.
     */
    public final @NotNull Renderer<T> createRenderer(
        @NotNull final Database db,
        @NotNull final EventColumn column
    ) {
        final EventTable table = columns;

        // True only for a column that is not one of the table's four special columns and is not
        // hidden, nullable or nested.
        if (
            column != table.frameColumn &&
            column != table.primaryColumn &&
            column != table.timeColumn &&
            column != table.endTimeColumn &&
            !column.isHidden() &&
            !column.isNullable() &&
            !column.isNested()
        ) {
            // Columns whose values are object ids
            if (column instanceof ReferenceNode referenceColumn) {
                // Id 0 is treated as a null reference; with a heap, a nonzero object index status
                // means the object is still live.
                return new CellRenderer<T>() {
                    @Override
                    public void renderCell(
                        @NotNull final ActionContext<? extends T> context,
                        @NotNull final T obj
                    ) {
                        // Without a heap, ids are printed without links, and an active context
                        // gets a tooltip telling whether a snapshot can still be captured (a live
                        // controller exists) or not.
                        final Heap heap = db.getMemPart();

                        if (heap == null && context.active) {
                            context.userData = db.getLiveController() != null ?
                                "To see the object detail, you need to capture a memory snapshot" :
                                "The object details are available in memory snapshots only";
                        }

                        // A row of neither ObjectRef nor ObjectSet falls through both branches and
                        // leaves the cell empty.
                        if (obj instanceof ObjectRef) {
                            final int id = (int) rawValue(obj, column);

                            // Id 0 is shown as a muted "null" and returns before any heap lookup.
                            if (id == 0) {
                                addText("null", TextStyle.MUTED);

                                return;
                            }

                            final String objText = "#" + id;

                            if (heap == null) {
                                addLine(objText);
                            } else if (heap.objectIndex.getStatus(id) != 0) {
                                addText(objText, TextStyle.ACCENT);

                                if (context.active) addLink("Open the object");
                            } else {
                                addLine(objText);
                                addText(" (collected)", TextStyle.MUTED);
                            }

                            return;
                        }

                        if (obj instanceof ObjectSet) {
                            // Without a heap, live and collected objects cannot be told apart, so
                            // only the count of nonzero ids is shown; for example, ids 0, 5 and 9
                            // give "2 objects".
                            if (heap == null) {
                                final var coll = new IntCollection();

                                ((ObjectSet) obj).getObjects().forEach(row -> {
                                    final int id = (int) column.getValueAt(row);

                                    if (id == 0) {
                                        return true;
                                    }

                                    coll.add(id);

                                    return true;
                                });

                                // A cardinality of 1 takes the singular "object"; every other
                                // count, zero included, takes "objects".
                                final int cardinality = coll.size();
                                final String text =
                                    cardinality + (cardinality == 1 ? " object" : " objects");

                                // No links
                                addLine(text);

                                return;
                            }

                            // Ids are split by heap status into live and collected sets; the flag
                            // only records whether some row held id 0.
                            final var zero = new MutableFlag();
                            final var collected = new IntCollection();
                            final var active = new IntCollection();

                            ((ObjectSet) obj).getObjects().forEach(row -> {
                                final int id = (int) column.getValueAt(row);

                                if (id == 0) {
                                    zero.setValue(true);

                                    return true;
                                }

                                (heap.objectIndex.getStatus(id) != 0 ? active : collected)
                                    .add(id);

                                return true;
                            });

                            final int activeCardinality = active.size();
                            final int collectedCardinality = collected.size();
                            final int cardinality = activeCardinality + collectedCardinality;

                            // No live or collected ids means every id read was 0; the precondition
                            // requires that at least one such row was seen before printing "null".
                            if (cardinality == 0) {
                                Preconditions2.requireTrue(zero.getValue());
                                addText("null", TextStyle.MUTED);

                                return;
                            }

                            // For example, 3 live and 2 collected ids render "3 live" (accented,
                            // with "Open the objects" when active), then ", " and "2 collected".
                            if (activeCardinality != 0) {
                                addText(activeCardinality + " live", TextStyle.ACCENT);

                                if (context.active) {
                                    addLink(activeCardinality == 1 ? "Open the object" : "Open the objects");
                                }
                            }

                            if (collectedCardinality != 0) {
                                if (activeCardinality != 0) addLine(", ");

                                addLine(collectedCardinality + " collected");
                            }

                            return;
                        }
                    }

                    @Override
                    public void renderEvent(
                        @NotNull final ActionGroup<?> group,
                        @NotNull final T obj
                    ) {
                        // The marker gathers the heap statuses of the row's object ids, and the
                        // submenu label is singular when it holds exactly one.
                        final MemPartMarker markers = collectObjects(db, referenceColumn, obj);

                        // Any row reaching this point must have marked at least one object.
                        markers.assertNotEmpty();

                        final var ctx = new com.alvero.ae.actions.ActionContext(group);
                        // The popup is shown for this context before the submenu item is added;
                        // the item opens a MemoryView over the marked objects.
                        final var menu =
                            ctx.menuFor(com.alvero.ae.actions.MenuKeys.EVENT_OBJECTS);
                        Popups.show(ctx);
                        final var submenu = menu.getSubmenu();
                        final String text = markers.getCardinality() == 1 ?
                            "Event Object" :
                            "Event Objects";

                        submenu.addItem(text, new MemoryView(context, db, markers, "Object(s) corresponding to events"));
                    }
                };
            }

            // Marker and long columns render through a ValueCellRenderer, so createRowRenderer can
            // give them a ValueBar.
            if (column.isMarker() || column.isLong()) {
                return new ValueCellRenderer<T>() {
                    @Override
                    public void renderValue(@NotNull final T obj) {
                        // ObjectRef rows leave derived columns blank, and ObjectSet rows leave a
                        // cell blank when the value is NO_VALUE.
                        if (obj instanceof ObjectRef && column instanceof DerivedNode) return;

                        final long value = rawValue(obj, column);

                        if (obj instanceof ObjectSet && value == NO_VALUE) return;

                        // Muting is set before the value is written so the ValueBar or text output
                        // picks up the style.
                        if (isFlagged(obj, column)) setStyle(TextStyle.MUTED);

                        writeLong(value);
                    }
                };
            }

            // Reached by a plain column that is neither a reference, a marker nor a long.
            throw new IllegalArgumentException("Unknown column type: " + column);
        }

        // Text, stack and time columns
        return new CellRenderer<T>() {
            @Override
            public void renderCell(
                @NotNull final ActionContext<? extends T> context,
                @NotNull final T obj
            ) {
                // The muted or plain style applies to frame cells without a stack, time cells and
                // primary or nested text; nullable and stack cells use the accent style.
                final TextStyle style = isFlagged(obj, column) ? TextStyle.MUTED : TextStyle.PLAIN;

                // Frame cells with real text get an accent and, when active, a link that
                // renderEvent answers by opening the stack trace.
                if (column == table.frameColumn) {
                    final String text = formatText(obj, column);

                    if (!DASH_TEXT.equals(text) && !EMPTY_TEXT.equals(text)) {
                        addText(text, TextStyle.ACCENT);

                        if (context.active) addLink("Open full stack");
                    } else {
                        addText(text, style);
                    }

                    return;
                }

                // Nullable columns hold text that renderEvent passes to the IDE navigator together
                // with the database name.
                if (column.isNullable()) {
                    addText(formatText(obj, column), TextStyle.ACCENT);

                    if (context.active) addLink("Open in IDE");

                    return;
                }

                // Time columns: anything not primary or nested must be the time column, the end
                // time column or a hidden column, else UnexpectedValueException.
                if (column != table.primaryColumn && !column.isNested()) {
                    if (column != table.timeColumn && column != table.endTimeColumn && !column.isHidden()) {
                        throw new UnexpectedValueException(column);
                    }

                    // The cast selects the ObjectRef overload of isClosedFor, which asks
                    // EventTreePanel.isNullCell rather than the generic flag chain.
                    if (obj instanceof ObjectRef && isClosedFor((ObjectRef) obj, column)) {
                        addText(NOT_CLOSED_TEXT, style);

                        return;
                    }

                    // ObjectSet rows leave time, end time and lifetime cells blank, since a set of
                    // objects has no single time.
                    if (obj instanceof ObjectSet && (
                        column == table.timeColumn ||
                        column == table.endTimeColumn ||
                        column instanceof LifeTimeMetric
                    )) {
                        return;
                    }

                    final long value = rawValue(obj, column);
                    final String text;

                    // Hidden columns show a clock time and the others a duration; in
                    // millisTimeMode the value is divided by 1000 directly, so 5,000,000 becomes
                    // 5000 before formatting.
                    if (column.isHidden()) {
                        text = TimeLabels.formatTime(
                            TimeSettings.millisTimeMode ? value / 1000L : InstantUtils.toMillis(value)
                        );
                    } else {
                        text = TimeLabels.formatDuration(InstantUtils.toMillis(value), TimeUnitChoice.MILLIS);
                    }

                    addText(text, style);

                    // The copy text is recorded only when the context asks for it, here and in the
                    // primary branch below.
                    if (context.wantsText) {
                        context.textValue = TreeValues.toCopyText(text);
                    }

                    return;
                }

                // Primary and nested columns reach this point; the cell shows a single-line form
                // while the copy text keeps the full text.
                final String text = formatText(obj, column);

                addText(Strings.toSingleLine(text), style);

                if (context.wantsText) {
                    context.textValue = TreeValues.toCopyText(text);
                }

                // A text of 51 characters or more passes itself as the tooltip; 50 or fewer passes
                // null.
                if (context.active) {
                    // Long texts get the full value as a tooltip
                    context.userData = TooltipManager.formatTooltip(text.length() > 50 ? text : null, 100);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void renderEvent(
                @NotNull final ActionGroup<?> group,
                @NotNull final T obj
            ) {
                // Clicking a frame cell opens an ObjectRange for the group, which finds the stack
                // trace target from the row.
                if (column == table.frameColumn) {
                    new ObjectRange((ActionGroup<T>) group, db).open();

                    return;
                }

                // Only nullable columns navigate; clicks on time, primary or nested cells do
                // nothing.
                if (column.isNullable()) {
                    final String text = formatText(obj, column);

                    context.getIdeNavigator().navigate(db.getName(), text);
                }
            }
        };
    }

    /**
     * The renderer is wrapped according to its class, and attach is called before the wrapper is
     * returned so the renderer's output calls have a sink once rendering starts.
     */
    @SuppressWarnings("unchecked")
    public final @NotNull com.alvero.ae.tree.CellRenderer<T> createRowRenderer(
        @NotNull final Database db,
        @NotNull final EventColumn column
    ) {
        final var renderer = createRenderer(db, column);

        // A numeric renderer draws into a ValueBar whose renderValue calls the renderer directly.
        if (renderer instanceof ValueCellRenderer<?>) {
            final var valueRenderer = (ValueCellRenderer<T>) renderer;
            final ValueBar target = new ValueBar<T>() {
                @Override
                protected void renderValue(@NotNull final T obj) {
                    valueRenderer.renderValue(obj);
                }
            };

            valueRenderer.attach(target);

            return target;
        }

        if (renderer instanceof CellRenderer<?>) {
            final var cellRenderer = (CellRenderer<T>) renderer;
            // Frame, primary, nullable and nested columns align left; time and numeric columns
            // align right.
            final var alignment = column == columns.frameColumn ||
                column == columns.primaryColumn ||
                column.isNullable() ||
                column.isNested() ?
                com.alvero.ui.tree.ElementSpec.Alignment.LEFT :
                com.alvero.ui.tree.ElementSpec.Alignment.RIGHT;
            final var target = new ElementBuilder<T>() {
                {
                    setAlignment(alignment);
                }

                @Override
                protected void configure(@NotNull final ActionContext<? extends T> context) {
                    // The row object is taken from the context's value, so renderCell gets both
                    // the context and its row.
                    cellRenderer.renderCell(context, context.value);
                }

                @Override
                protected void renderEvent(
                    @NotNull final ActionGroup<?> group,
                    @NotNull final T obj
                ) {
                    cellRenderer.renderEvent(group, obj);
                }
            };

            // Without this attach, addText, addLine and addLink in the renderer fail their
            // non-null check on the target.
            cellRenderer.attach(target);

            return target;
        }

        // createRenderer only returns these two renderer kinds, so this is reached only by some
        // other Renderer.
        throw new UnexpectedValueException(renderer);
    }

    // Renderer writing text and links into an element builder
    public abstract static class CellRenderer<T> implements Renderer<T> {
        /**
         * Set by attach; all three output methods require it to be non-null.
         */
        @Nullable
        private ElementBuilder<? extends T> target;

        @Override
        public abstract void renderCell(
            @NotNull ActionContext<? extends T> context,
            @NotNull T obj
        );

        public TextOutput addText(@NotNull final String text, @NotNull final TextStyle style) {
            return Preconditions2.requireNonNull(target).addText(text, style);
        }

        public TextOutput addLine(@NotNull final String text) {
            return Preconditions2.requireNonNull(target).addLine(text);
        }

        /**
         * The link text may be null, matching the parameter's annotation.
         */
        public void addLink(@Nullable final String text) {
            Preconditions2.requireNonNull(target).addLink(text);
        }

        @Override
        public final void attach(@NotNull final com.alvero.ae.tree.CellRenderer<? extends T> target) {
            // Only an ElementBuilder is accepted as a target; any other cell renderer fails this
            // check.
            Preconditions2.requireInstance(target, ElementBuilder.class);

            this.target = (ElementBuilder) target;
        }
    }

    // Renderer writing numeric values into a value bar or an element builder
    public abstract static class ValueCellRenderer<T> implements Renderer<T> {
        /**
         * Either a ValueBar or an ElementBuilder; for any other sink, or none, the write and style
         * methods do nothing.
         */
        @Nullable
        private com.alvero.ae.tree.CellRenderer<? extends T> sink;

        /**
         * Used only with an ElementBuilder sink; renderCell resets it to PLAIN so one row's muting
         * does not carry into the next.
         */
        @NotNull
        private TextStyle currentStyle = TextStyle.PLAIN;
        /**
         * Style for text written with isLive true into an ElementBuilder; a ValueBar gets the flag
         * passed on instead.
         */
        @NotNull
        private final TextStyle liveStyle = ThemeColors.errorPalette.text;

        /**
         * A ValueBar receives the number itself, an ElementBuilder its decimal text in the current
         * style.
         */
        protected final void writeLong(final long value) {
            if (sink instanceof ValueBar<?>) {
                ((ValueBar<?>) sink).setValue(value);
            } else if (sink instanceof ElementBuilder<?>) {
                ((ElementBuilder<?>) sink).addText(Long.toString(value), currentStyle);
            }
        }

        protected final void writeText(final long value, @NotNull final String text, boolean isLive) {
            if (sink instanceof ValueBar<?>) {
                ((ValueBar<?>) sink).setTextValue(value, text, isLive);
            } else if (sink instanceof ElementBuilder<?>) {
                ((ElementBuilder<?>) sink).addText(text, isLive ? liveStyle : currentStyle);
            }
        }

        /**
         * A ValueBar takes the style at once; an ElementBuilder sink only stores it for the next
         * write.
         */
        protected void setStyle(@NotNull final TextStyle style) {
            if (sink instanceof ValueBar<?>) {
                ((ValueBar<?>) sink).setColorStyle(style);

                return;
            }

            if (sink instanceof ElementBuilder<?>) {
                currentStyle = style;
            }
        }

        public abstract void renderValue(@NotNull T obj);

        @Override
        public final void renderCell(
            @NotNull final ActionContext<? extends T> context,
            @NotNull final T obj
        ) {
            // This reset runs only through renderCell; the ValueBar built by createRowRenderer
            // calls renderValue directly.
            currentStyle = TextStyle.PLAIN;

            renderValue(obj);
        }

        @Override
        public final void attach(@NotNull final com.alvero.ae.tree.CellRenderer<? extends T> target) {
            sink = target;
        }
    }

    /**
     * Asks EventTreePanel whether the object's cell in this column counts as a null cell; reached
     * when a row is cast to ObjectRef.
     */
    protected boolean isClosedFor(@NotNull final ObjectRef obj, @NotNull final EventColumn column) {
        return EventTreePanel.isNullCell(obj.getId(), column, columns);
    }

    // The names EventTreePanel builds its columns and row menu with.
    public @NotNull Comparator<T> comparatorFor(@NotNull final EventColumn column) {
        // Overridable, unlike rendererFor, so a subclass can change sorting without changing
        // rendering.
        return createComparator(column);
    }

    public final @NotNull com.alvero.ae.tree.CellRenderer<T> rendererFor(@NotNull final Database db, @NotNull final EventColumn column) {
        return createRowRenderer(db, column);
    }

    /** The row menu's "View Stack Trace" action for the selected row's frame. */
    public final @NotNull StackTraceAction<T> createActions(@NotNull final ActionGroup<T> group, @NotNull final Database db) {
        // Returns a new ObjectRange on each call, the same as createRangeKeyer.
        return new ObjectRange(group, db);
    }

    /**
     * Uses the same column test as left alignment: text-like columns sort by their text, markers
     * and longs by raw value.
     */
    public @NotNull Comparator<T> createComparator(@NotNull final EventColumn column) {
        final EventTable table = columns;

        if (
            column == table.frameColumn ||
            column == table.primaryColumn ||
            column.isNullable() ||
            column.isNested()
        ) {
            return new TextComparator(column);
        }

        if (column.isMarker() || column.isLong()) {
            return new NumericComparator(column);
        }

        // Columns that are neither text-like nor numeric have no comparator and throw.
        throw new IllegalArgumentException("Unknown type: " + column);
    }

    /**
     * Requires the database to have a heap; each object id's index status is given to the marker,
     * which marks only statuses in its range.
     */
    private @NotNull MemPartMarker collectObjects(
        @NotNull final Database db,
        @NotNull final ReferenceNode column,
        @NotNull final T obj
    ) {
        final Heap heap = db.requireMemPart();
        final MemPartMarker markers = heap.newMarker();

        // Any row that is not an ObjectRef is cast to ObjectSet.
        if (obj instanceof ObjectRef) {
            final int id = (int) rawValue(obj, column);

            markers.markIfInRange(heap.objectIndex.getStatus(id));
        } else {
            ((ObjectSet) obj).getObjects().forEach(row -> {
                // Id 0 is not skipped here; its status goes to markIfInRange like any other.
                final int id = (int) column.getValueAt(row);

                markers.markIfInRange(heap.objectIndex.getStatus(id));

                return true;
            });
        }

        return markers;
    }

    /**
     * Inner class, so it reads this renderer's columns and rawValue and passes the outer context
     * to StackTraceAction.
     */
    public final class ObjectRange extends StackTraceAction<T> {
        public ObjectRange(@NotNull final ActionGroup<T> group, @NotNull final Database db) {
            super(context, group, db);
        }

        @Override
        @NotNull
        StackTraceAction.Target findTarget(@NotNull final T obj) {
            // Defaults used when a column is absent or reports NO_VALUE: thread -1 and class 0.
            int thread = -1;
            int klass = 0;

            final IntValueColumn frameColumn = columns.frameColumn;

            if (frameColumn != null) {
                final int object = (int) rawValue(obj, frameColumn);

                // The int is widened for the comparison, so a raw -2 still matches NO_VALUE and
                // leaves the default; for example, a frame value of 7 sets thread to 7.
                if (object != NO_VALUE) thread = object;
            }

            final IntValueColumn primaryColumn = columns.primaryColumn;

            if (primaryColumn != null) {
                final int object = (int) rawValue(obj, primaryColumn);

                if (object != NO_VALUE) klass = object;
            }

            // The primary column value becomes the first argument and the frame column value the
            // second.
            return new StackTraceAction.Target(klass, thread);
        }
    }

    /**
     * Same as createActions, but typed as ObjectRange.
     */
    public @NotNull ColumnRenderers<T>.ObjectRange createRangeKeyer(
        @NotNull final ActionGroup<T> group,
        @NotNull final Database db
    ) {
        return new ObjectRange(group, db);
    }

    private final class NumericComparator implements Comparator<T> {
        private final EventColumn column;

        public NumericComparator(final EventColumn column) {
            this.column = column;
        }

        @Override
        public int compare(@NotNull final T obj1, @NotNull final T obj2) {
            // Rows sort by raw value, so NO_VALUE (-2) sorts below any zero or positive value.
            return Utils.compareLong(rawValue(obj1, column), rawValue(obj2, column));
        }
    }

    private final class TextComparator implements Comparator<T> {

        /**
         * Holds the column whose formatted text is compared.
         */
        @NotNull
        private final EventColumn style;

        public TextComparator(@NotNull final EventColumn style) {
            this.style = style;
        }

        @Override
        public int compare(@NotNull final T obj1, @NotNull final T obj2) {
            // Text is rebuilt through formatText on each comparison, so sorting uses the
            // subclass's full text, not the single-line form shown in the cell.
            final String text1 = formatText(obj1, style);
            final String text2 = formatText(obj2, style);

            // Case is ignored, so "Main" and "main" compare as equal.
            return Utils.compareStringsIgnoreCase(text1, text2);
        }
    }

}
