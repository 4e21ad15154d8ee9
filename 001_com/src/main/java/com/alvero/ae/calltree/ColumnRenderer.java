/*
 * Renders, sorts and links table cells for rows of type T, with subclasses supplying each row's
 * text, numeric value and highlight through the three abstract methods. createVisitor picks a
 * visitor by column kind: a text visitor for stack, record, duration, timestamp, source-location
 * and string columns, a text visitor that reports heap objects for event columns, and a numeric
 * visitor for long or integer columns. createCell wraps that visitor in a TextCell or ValueCell
 * and binds it, so the visitor's append and set calls write into that cell. Clicked links return
 * through visitEvent, which opens the stack sorter, the source in the IDE, or a memory view of the
 * row's objects. comparatorFor and KeyedSorter order rows using the same abstract getters.
 */
package com.alvero.ae.calltree;

import app.hash.IntCollection;

import com.alvero.TimeConverter;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.app.Session;
import com.alvero.snapshot.ColumnKey;
import com.alvero.snapshot.ColumnSet;
import com.alvero.snapshot.ColumnType;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.ReferenceColumn;
import com.alvero.snapshot.TimeColumn;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.Actions;
import com.alvero.ui.MemoryProfilingView;
import com.alvero.ui.TabStyle;
import com.alvero.ui.TextCell;
import com.alvero.ui.TextSpan;
import com.alvero.ui.tree.cells.ValueCell;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.action.Keys;
import com.alvero.ui.format.TimeFormatter;
import com.alvero.ui.format.TimeScale;
import com.alvero.ui.laf.theme.Theme;
import com.alvero.ui.tableheader.MatchState;
import com.alvero.ui.tableheader.TableCell;
import com.alvero.ui.tableheader.TextMatcher;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.text.TextShortener;
import com.alvero.ui.view.ViewContext;
import com.alvero.util.Beeper;
import com.alvero.util.BooleanResult;
import com.alvero.util.NegativeValueException;
import com.alvero.util.NumberParser;

import java.util.Comparator;

public abstract class ColumnRenderer<T> {
    protected static final String NOT_CLOSED_TEXT = "<Not closed>";
    /**
     * Sentinel from getValue meaning the row has no value here; numeric cells of multi items and
     * both sort-key fields skip it.
     */
    protected static final long INVALID_VALUE = -2;
    protected static final String EMPTY_TEXT = "";
    protected static final String DASH_TEXT = "-";

    /**
     * Used for IDE integration, memory views opened from event cells, and the sorters built by
     * KeyedSorter.
     */
    private final @NotNull Session session;
    public final @NotNull ColumnSet columns;

    protected ColumnRenderer(final @NotNull Session session, final @NotNull ColumnSet columns) {
        this.session = session;
        this.columns = columns;
    }

    /**
     * Display text of a row in a column; stack and string text sorts by this same text through
     * StringComparator.
     */
    protected abstract @NotNull String formatValue(@NotNull T id, @NotNull ColumnType observer);

    protected abstract boolean isHighlighted(@NotNull T id, @NotNull ColumnType columnType);

    /**
     * Raw number of a row in a column; for event columns it is an object id where 0 means a null
     * reference.
     */
    protected abstract long getValue(@NotNull T id, @NotNull ColumnType type);

    /**
     * The text group is tested first, so a duration or timestamp column that also reports isLong
     * still gets a text visitor; any type matching none of the three groups throws
     * IllegalArgumentException.
     */
    public final @NotNull CellVisitor<T> createVisitor(final @NotNull DatabaseTable table,
                                                       final @NotNull ColumnType columnType)
    {
        final ColumnSet _columns = columns;

        if (columnType == _columns.stackColumn || columnType == _columns.recordColumn
                || columnType == _columns.duration || columnType == _columns.totalDuration
                || columnType.isTimestamp() || columnType.isSourceLocation() || columnType.isString())
        {
            return new TextCellVisitor<T>() {
                @Override
                public void visitRow(final @NotNull MatchState<? extends T> state, final @NotNull T id) {
                    // The highlight style applies to plain values; non-empty stack text and source
                    // locations always use the dark style instead.
                    final TabStyle style =
                            (isHighlighted(id, columnType)) ? TabStyle.HOVER_STYLE : TabStyle.DEFAULT_STYLE;

                    if (columnType == _columns.stackColumn) {
                        final String text = formatValue(id, columnType);
                        // A dash or empty stack has nothing to open, so it keeps the row style and
                        // gets no link.
                        if (DASH_TEXT.equals(text) || EMPTY_TEXT.equals(text)) {
                            appendText(text, style);
                        } else {
                            appendText(text, TabStyle.TAB_STYLE_DARK);
                            // Links are only added in the detailed state, so compact rendering
                            // shows text alone.
                            if (state.detailed) {
                                appendLink("Open full stack");
                            }
                        }

                    } else if (columnType.isSourceLocation()) {
                        appendText(formatValue(id, columnType), TabStyle.TAB_STYLE_DARK);
                        if (state.detailed) {
                            appendLink("Open in IDE");
                        }
                    } else if (columnType == _columns.recordColumn || columnType.isString()) {
                        final String text = formatValue(id, columnType);
                        // Only the shown text goes through toDisplayText; matching and the tooltip
                        // below use the raw text.
                        appendText(NumberParser.toDisplayText(text), style);
                        if (state.matching) {
                            state.match = TextMatcher.prepare(text);
                        }
                        if (state.detailed) {
                            // Text of 50 characters or fewer passes null, so only longer values
                            // get a wrapped tooltip; a 30-character value gets null, an
                            // 80-character one is wrapped at width 100.
                            state.tooltip = TextShortener.wrap(text.length() > 50 ? text : null, 100);
                        }
                    } else if (columnType == _columns.duration || columnType == _columns.totalDuration
                            || columnType.isTimestamp())
                    {
                        // Checked before the multi-item case; it applies only to single items
                        // whose object is not closed for this column.
                        if ((id instanceof SingleHeapItem)
                                && isReferenced((SingleHeapItem) id, columnType))
                        {
                            appendText(NOT_CLOSED_TEXT, style);
                            return;
                        }
                        // Multi items leave duration and TimeColumn cells blank, while other
                        // timestamp columns still fall through to formatting.
                        if ((id instanceof MultiHeapItem) && (columnType == _columns.duration
                                || columnType == _columns.totalDuration || columnType instanceof TimeColumn))
                        {
                            return;
                        }
                        final long v = getValue(id, columnType);
                        final String text;
                        // With microsecond timestamps the value is divided by 1000, so 5,000,000
                        // becomes 5000 milliseconds; otherwise TimeConverter converts it.
                        if (columnType.isTimestamp()) {
                            text = TimeFormatter.formatTimestamp(
                                    EventTimeSettings.MICROS_TIMESTAMPS ? (v / 1000) : TimeConverter.toMillis(v));
                        } else {
                            text = TimeFormatter.formatDuration(TimeConverter.toMillis(v), TimeScale.MILLIS);
                        }
                        appendText(text, style);

                        // The match is built from the formatted text, so filtering compares what
                        // the user sees.
                        if (state.matching) {
                            state.match = TextMatcher.prepare(text);
                        }
                    } else {
                        throw new NegativeValueException(columnType);
                    }
                }

                @Override
                public void visitEvent(final @NotNull ActionGroup<?> tree, final @NotNull T id) {
                    if (columnType == _columns.stackColumn) {
                        new KeyedSorter((ActionGroup<T>) tree, table).open();
                    } else if (columnType.isSourceLocation()) {
                        final String text = formatValue(id, columnType);
                        session.getIdeIntegration().openSource(table.getProject(), text);
                    }
                }

            };
        } else if (columnType instanceof EventColumn eventColumn) {
            return new TextCellVisitor<T>() {
                @Override
                public void visitRow(final @NotNull MatchState<? extends T> state, final @NotNull T id) {
                    // With no heap the object ids cannot be checked, so detailed rows get a
                    // tooltip whose wording depends on whether the table has a connection.
                    final HeapMemory heap = table.findHeap();
                    if (heap == null && state.detailed) {
                        state.tooltip = table.getConnection() != null
                                ? "To see the object detail, you need to capture a memory snapshot"
                                : "The object details are available in memory snapshots only";
                    }
                    if (id instanceof SingleHeapItem) {
                        final int objectId = (int) getValue(id, columnType);
                        // Object id 0 is a null reference and is shown as "null" with no link.
                        if (objectId == 0) {
                            appendText("null", TabStyle.HOVER_STYLE);
                            return;
                        }
                        final String text = "#" + objectId;
                        if (heap == null) {
                            appendPlain(text);
                        } else if (heap.objectIds.indexOf(objectId) != 0) {
                            appendText(text, TabStyle.TAB_STYLE_DARK);
                            if (state.detailed) {
                                appendLink("Open the object");
                            }
                        } else {
                            appendPlain(text);
                            appendText(" (collected)", TabStyle.HOVER_STYLE);
                        }
                        return;
                    }
                    if (id instanceof MultiHeapItem multiItem) {
                        if (heap == null) {
                            // Without a heap, live and collected cannot be told apart, so only
                            // non-null ids are counted; ids mapping to 0, 7 and 9 give "2
                            // objects".
                            final IntCollection objectIds = new IntCollection();
                            multiItem.getObjectIds().forEachKey(raw -> {
                                final int objectId = (int) columnType.toObjectId(raw);
                                if (objectId == 0) {
                                    return true;
                                }
                                objectIds.add(objectId);
                                return true;
                            });
                            final int size = objectIds.size();
                            appendPlain(size + (size == 1 ? " object" : " objects"));
                            return;
                        }
                        // With a heap every id is sorted into null, live or collected, using the
                        // same index rule as single items.
                        final BooleanResult hasNull = new BooleanResult();
                        final IntCollection collectedIds = new IntCollection();
                        final IntCollection liveIds = new IntCollection();
                        multiItem.getObjectIds().forEachKey(raw -> {
                            final int objectId = (int) columnType.toObjectId(raw);
                            if (objectId == 0) {
                                hasNull.set(true);
                                return true;
                            }
                            if (heap.objectIds.indexOf(objectId) != 0) {
                                liveIds.add(objectId);
                            } else {
                                collectedIds.add(objectId);
                            }
                            return true;
                        });
                        final int liveCount = liveIds.size();
                        final int collectedCount = collectedIds.size();
                        if (liveCount + collectedCount == 0) {
                            // Reaching here with both lists empty is expected only when null ids
                            // were seen, so the item must hold at least one id.
                            Checks.assertTrue(hasNull.get());
                            appendText("null", TabStyle.HOVER_STYLE);
                            return;
                        }
                        if (liveCount != 0) {
                            appendText(liveCount + " live", TabStyle.TAB_STYLE_DARK);
                            if (state.detailed) {
                                appendLink(liveCount == 1 ? "Open the object" : "Open the objects");
                            }
                        }
                        // Counts join with a comma, so 3 live and 2 collected render as "3 live, 2
                        // collected"; with no live objects only "2 collected" shows.
                        if (collectedCount != 0) {
                            if (liveCount != 0) {
                                appendPlain(", ");
                            }
                            appendPlain(collectedCount + " collected");
                        }
                    }
                }

                @Override
                public void visitEvent(final @NotNull ActionGroup<?> tree, final @NotNull T id) {
                    // The set holds heap indexes, not object ids, and is sealed before the memory
                    // view receives it; one object gives the tab title "Event Object".
                    final IdSet objects = collectIds(table, eventColumn, id);
                    objects.seal();
                    final ActionContext context = new ActionContext(tree);
                    final ViewContext viewContext = context.get(Keys.VIEW);
                    Actions.perform(context);
                    viewContext.getTabs().addTab(objects.count() == 1 ? "Event Object" : "Event Objects",
                            new MemoryProfilingView(session, table, objects, "Object(s) corresponding to events"));
                }
            };
        } else if (columnType.isLong() || columnType.isInteger()) {
            return new ValueCellVisitor<T>() {
                @Override
                public void visitValue(final @NotNull T id) {
                    // Single items in reference columns leave the cell blank.
                    if (id instanceof SingleHeapItem && columnType instanceof ReferenceColumn) {
                        return;
                    }
                    final long value = getValue(id, columnType);
                    if (id instanceof MultiHeapItem) {
                        // For multi items INVALID_VALUE means no value, so the cell stays empty
                        // instead of showing -2.
                        if (value == INVALID_VALUE) {
                            return;
                        }
                    }

                    // The style is set before setLong because text targets read the stored style
                    // when the number is appended.
                    if (isHighlighted(id, columnType)) {
                        setStyle(TabStyle.HOVER_STYLE);
                    }
                    setLong(value);
                }
            };
        } else {
            throw new IllegalArgumentException("Unknown column type: " + columnType);
        }
    }

    /**
     * Builds the cell type that matches the visitor's kind and binds the visitor to it, so later
     * renders write into this cell.
     */
    public final @NotNull TableCell<T> createCell(final @NotNull DatabaseTable table,
                                                  final @NotNull ColumnType columnType)
    {
        final CellVisitor<T> visitor = createVisitor(table, columnType);
        if (visitor instanceof ValueCellVisitor) {
            final ValueCellVisitor<T> valueVisitor = (ValueCellVisitor<T>) visitor;
            final ValueCell<T> result = new ValueCell<T>() {
                @Override
                protected void renderValue(@NotNull final T id) {
                    valueVisitor.visitValue(id);
                }
            };
            // Binding must precede rendering: text visitors fail their notNull check when unbound,
            // and value visitors write nothing.
            valueVisitor.bind(result);
            return result;
        } else if (visitor instanceof TextCellVisitor) {
            final TextCellVisitor<T> textVisitor = (TextCellVisitor<T>) visitor;
            // Text-like columns align left; duration, timestamp and event columns align right.
            final TableCell.Alignment alignment =
                    (columnType == columns.stackColumn || columnType == columns.recordColumn
                            || columnType.isSourceLocation() || columnType.isString())
                            ? TableCell.Alignment.LEFT
                            : TableCell.Alignment.RIGHT;
            final TextCell<T> result = new TextCell<T>() {
                {
                    setAlignment(alignment);
                }

                @Override
                protected void renderRow(@NotNull MatchState<? extends T> state) {
                    textVisitor.visitRow(state, state.row);
                }

                @Override
                protected void handleLink(@NotNull ActionGroup<?> tree, @NotNull T id) {
                    textVisitor.visitEvent(tree, id);
                }
            };
            textVisitor.bind(result);
            return result;
        } else {
            // createVisitor only returns the two visitor kinds above, so visitors from it never
            // reach this branch.
            throw new NegativeValueException(visitor);
        }
    }

    /**
     * Looks up the item's object id in the column set to decide whether its duration or timestamp
     * cell shows "<Not closed>".
     */
    protected boolean isReferenced(final @NotNull SingleHeapItem observer,
                                   final @NotNull ColumnType columnType)
    {
        return ColumnUtils.isNotClosed(observer.getObjectId(), columnType, columns);
    }

    /**
     * The string group matches the left-aligned columns and compares formatted text; long and
     * integer columns compare getValue results, and anything else throws.
     */
    public @NotNull Comparator<T> comparatorFor(final @NotNull ColumnType sortType) {
        if (sortType == columns.stackColumn || sortType == columns.recordColumn
                || sortType.isSourceLocation() || sortType.isString()) {
            return new StringComparator(sortType);
        } else if (sortType.isLong() || sortType.isInteger()) {
            return new LongComparator(sortType);
        } else {
            throw new IllegalArgumentException("Unknown type: " + sortType);
        }
    }

    /**
     * Maps each object id of the row to its heap index and collects the indexes of live objects
     * into a new set.
     */
    private @NotNull IdSet collectIds(final @NotNull DatabaseTable table,
                                      final @NotNull EventColumn source,
                                      final @NotNull T id)
    {
        final HeapMemory heap = table.getHeap();
        final IdSet result = heap.createIdSet();
        if (id instanceof SingleHeapItem) {
            final int n = (int) getValue(id, source);
            result.add(heap.objectIds.indexOf(n));
        } else {
            ((MultiHeapItem) id).getObjectIds().forEachKey(raw -> {
                final int n = (int) source.toObjectId(raw);
                // Object id 0 is a null reference and adds nothing to the set.
                if (n != 0) {
                    final int index = heap.objectIds.indexOf(n);
                    // Index 0 marks an object absent from the heap, matching the collected case in
                    // visitRow.
                    if (index != 0) {
                        result.add(index);
                    }
                }
                return true;
            });
        }
        return result;
    }

    /**
     * Same sorter that the stack link opens, built for callers outside the cell.
     */
    public @NotNull KeyedSorter createSorter(final @NotNull ActionGroup<T> tree, final @NotNull DatabaseTable table) {
        return new KeyedSorter(tree, table);
    }

    /**
     * Marker type that the visitors test to tell rows backed by one object from rows backed by
     * many.
     */
    public interface HeapItem { }

    /**
     * Row backed by one heap object; its id feeds the not-closed check.
     */
    public interface SingleHeapItem extends HeapItem {
        int getObjectId();
    }

    /**
     * Row backed by many objects; its ids are read through forEachKey and mapped per column with
     * toObjectId.
     */
    public interface MultiHeapItem extends HeapItem {
        @NotNull IntCollection getObjectIds();
    }

    /**
     * Inner class so it can reach getValue and the column set while building one sort key per row.
     */
    public final class KeyedSorter extends SorterBase<T> {
        public KeyedSorter(final @NotNull ActionGroup<T> tree, final @NotNull DatabaseTable table) {
            super(session, tree, table);
        }

        @Override
        @NotNull SortKey createKey(final @NotNull T id) {
            // Defaults apply when a column is absent or yields INVALID_VALUE: a stack value of -2
            // keeps keyId at -1, and a missing record column keeps recordId at 0.
            int keyId = -1;
            int recordId = 0;
            final ColumnKey keyAttribute = columns.stackColumn;
            if (keyAttribute != null) {
                final int v = (int) getValue(id, keyAttribute);
                if (v != INVALID_VALUE) {
                    keyId = v;
                }
            }
            final ColumnKey recordAttribute = columns.recordColumn;
            if (recordAttribute != null) {
                final int v = (int) getValue(id, recordAttribute);
                if (v != INVALID_VALUE) {
                    recordId = v;
                }
            }
            // The record id goes first and the stack key second, as SortKey's constructor expects.
            return new SortKey(recordId, keyId);
        }
    }

    private final class StringComparator implements Comparator<T> {
        private final @NotNull ColumnType sortType;

        public StringComparator(final @NotNull ColumnType sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(final @NotNull T v1, final @NotNull T v2) {
            // Both rows are formatted again on every comparison, so ordering follows the displayed
            // text.
            return Beeper.compareStrings(formatValue(v1, sortType), formatValue(v2, sortType));
        }
    }

    /**
     * Compares raw getValue numbers, so INVALID_VALUE sorts as -2.
     */
    private final class LongComparator implements Comparator<T> {
        private final ColumnType attribute;

        public LongComparator(ColumnType columnType) {
            attribute = columnType;
        }

        @Override
        public int compare(@NotNull T v1, @NotNull T v2) {
            return Beeper.compareLongs(getValue(v1, attribute), getValue(v2, attribute));
        }
    }

    /**
     * All three methods default to no-ops, so each visitor kind overrides only what its cell uses.
     */
    public interface CellVisitor<T> {
        default void visitRow(final @NotNull MatchState<? extends T> state, final @NotNull T id) {
        }

        default void visitEvent(final @NotNull ActionGroup<?> tree, final @NotNull T id) {
        }

        default void bind(final @NotNull TableCell<? extends T> cell) {
        }
    }

    /**
     * Writes numbers into either a ValueCell or a TextCell, whichever is bound; with no target or
     * another cell type the setters do nothing.
     */
    public static abstract class ValueCellVisitor<T> implements CellVisitor<T> {
        private @Nullable TableCell<? extends T> target;
        /**
         * Only used for TextCell targets, where it holds the style for the next appended text.
         */
        private @NotNull TabStyle style = TabStyle.DEFAULT_STYLE;
        /**
         * Taken from the theme once, when the visitor is constructed.
         */
        private final @NotNull TabStyle highlightStyle = Theme.INSTANCE.highlightStyle;

        /**
         * A ValueCell receives the number itself; a TextCell receives its decimal text in the
         * stored style.
         */
        protected final void setLong(final long l) {
            if (target instanceof ValueCell) {
                ((ValueCell) target).setValue(l);
            } else if (target instanceof TextCell) {
                ((TextCell) target).appendText(Long.toString(l), style);
            }
        }

        /**
         * For text targets, withDuration picks the theme highlight instead of the stored style;
         * value targets get the expected number, text and flag together.
         */
        protected final void setText(final long expected, final @NotNull String text,
                                     final boolean withDuration)
        {
            if (target instanceof ValueCell) {
                ((ValueCell) target).setFormattedValue(expected, text, withDuration);
            } else if (target instanceof TextCell) {
                ((TextCell) target).appendText(text, withDuration ? highlightStyle : style);
            }
        }

        /**
         * ValueCells take the style at once; for TextCells it is only remembered until the next
         * append.
         */
        protected void setStyle(final @NotNull TabStyle style) {
            if (target instanceof ValueCell) {
                ((ValueCell) target).setStyle(style);
            } else if (target instanceof TextCell) {
                this.style = style;
            }
        }

        public abstract void visitValue(final @NotNull T id);

        @Override
        public final void visitRow(final @NotNull MatchState<? extends T> state, final @NotNull T id) {
            // Resetting per row keeps a highlight from the previous row out of this one.
            style = TabStyle.DEFAULT_STYLE;
            visitValue(id);
        }

        @Override
        public final void bind(final @NotNull TableCell<? extends T> target) {
            this.target = target;
        }
    }

    /**
     * Collects a row's text, plain spans and links into the bound TextCell, and requires binding
     * first.
     */
    public static abstract class TextCellVisitor<T> implements CellVisitor<T> {
        private @Nullable TextCell<? extends T> sink;

        @Override
        public abstract void visitRow(@NotNull MatchState<? extends T> state, @NotNull T id);

        public TextSpan appendText(final @NotNull String text, final @NotNull TabStyle style) {
            // Fails through Checks.notNull if bind has not been called yet.
            return Checks.notNull(sink).appendText(text, style);
        }

        public TextSpan appendPlain(final @NotNull String text) {
            return Checks.notNull(sink).appendPlain(text);
        }

        public void appendLink(final @Nullable String link) {
            Checks.notNull(sink).appendLink(link);
        }

        @Override
        public final void bind(final @NotNull TableCell<? extends T> cell) {
            // Text visitors write only into TextCells, so any other cell type fails the assertion.
            Checks.assertInstance(cell, TextCell.class);
            sink = (TextCell<? extends T>) cell;
        }
    }
}
