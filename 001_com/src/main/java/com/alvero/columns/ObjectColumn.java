/*
 * Turns row values of type T, either a single row (ObjectHandle) or a set of row ids
 * (ObjectGroup), into table cells, sorters and click actions for one EventColumn of the shared
 * EventTable. createSink picks a sink by the column's kind. The frame, thread, time, sortable and
 * hidden columns get a text sink. Of the remaining columns, DerivedNode ones get an object sink
 * that checks ids against the database's heap snapshot, and time-based or searchable ones get a
 * numeric sink. createRenderer wraps the sink in a FormattedValue or ColumnHtmlRenderer and calls
 * attach, which must happen before the sink draws anything. Subclasses supply the text, numeric
 * value and isSet flag that the sinks and comparators read.
 */
package com.alvero.columns;

import app.hash.IntBitSet;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.DelegatingNode;
import com.alvero.graph.DerivedNode;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.IntColumn;
import com.alvero.graph.LifeTimeColumn;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FocusRestorer;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconTarget;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.Style;
import com.alvero.ui.TabbedWindow;
import com.alvero.ak.allocation.DurationUnit;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ui.table.CellTexts;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.DataView;
import com.alvero.tooltip.TooltipManager;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectColumn<T> {
    /**
     * Changing these values does not change the checks below, which compare against the same
     * literals written out.
     */
    protected static final String NOT_CLOSED_TEXT = "<Not closed>";
    protected static final long NULL_VALUE = -2L;
    protected static final String EMPTY_TEXT = "";
    protected static final String DASH_TEXT = "-";
    
    /**
     * Supplies the IDE service and is handed to opened memory panels and stack-trace actions.
     */
    @NotNull
    private final AppComponent2 session;
    
    /**
     * The sinks, comparators and ReferenceTable identify the frame, thread, uptime and end-time
     * columns by reference equality against this table's fields.
     */
    @NotNull
    public final EventTable columns;
    
    protected ObjectColumn(@NotNull final AppComponent2 session, @NotNull final EventTable columns) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.session = session;
        this.columns = columns;
    }
    
    /**
     * Text for a value in a column; feeds text cells, the string comparator and the IDE location
     * opened for sortable columns.
     */
    @NotNull
    protected abstract String formatValue(@NotNull final T p0, @NotNull final EventColumn p1);
    
    /**
     * When true, the cell is drawn in the muted style by both the numeric and the general text
     * sinks.
     */
    protected abstract boolean isSet(@NotNull final T p0, @NotNull final EventColumn p1);
    
    /**
     * For derived columns this is an object id, with 0 for null; for the frame column a frame id,
     * with -2 for none; a group yielding -2 in a numeric column leaves the cell blank.
     */
    protected abstract long numericValueOf(@NotNull final T p0, @NotNull final EventColumn p1);
    
    /**
     * Chooses the sink in a fixed order: frame, thread, uptime and end-time columns and visible,
     * sortable or hidden columns get the general text sink. Of the rest, DerivedNode columns get
     * the object sink, time-based or searchable ones the numeric sink, and anything else throws
     * IllegalArgumentException.
     */
    @NotNull
    public final CellSink<T> createSink(@NotNull final Database database, @NotNull final EventColumn column) {
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final EventTable columns = this.columns;
        if (column != columns.frameColumn && column != columns.threadColumn && column != columns.uptimeColumn && column != columns.endTimeColumn && !column.isVisible() && !column.isSortable() && !column.isHidden()) {
            // Each cell is checked against the heap snapshot, when one is loaded, to tell live
            // objects from collected ones.
            if (column instanceof DerivedNode derivedColumn) {
                return new TextCellSink<T>() {
                    @Override
                    public void appendCell(@NotNull final CellState<? extends T> state, @NotNull final T value) {
                        if (state == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        }
                        if (value == null) {
                            throw new IllegalArgumentException("Parameter 2 must not be null");
                        }
                        // getMemPart may be null when no snapshot is loaded; every branch below
                        // then shows ids or counts without live or collected status.
                        final HeapSnapshot snapshot = database.getMemPart();
                        // While editing without a snapshot, the editor text explains why objects
                        // cannot be opened, worded by whether a controller is present; drawing
                        // still continues below.
                        if (snapshot == null && state.editing) {
                            state.editorValue = (database.getController() != null) ? "To see the object detail, you need to capture a memory snapshot" : "The object details are available in memory snapshots only";
                        }
                        if (value instanceof ObjectHandle) {
                            final int objectId = (int)ObjectColumn.this.numericValueOf(value, column);
                            // Id 0 stands for a null reference and offers no action.
                            if (objectId == 0) {
                                this.appendText("null", Style.MUTED_TEXT);
                                return;
                            }
                            final String objectText = "#" + objectId;
                            // Without a snapshot the id is plain text; with one, a non-zero
                            // forwardRefs entry marks it live (accented, openable while editing)
                            // and a zero entry marks it collected. Example: objectId 42 with entry
                            // 0 renders "#42 (collected)".
                            if (snapshot == null) {
                                this.appendLabel(objectText);
                            }
                            else if (snapshot.forwardRefs.get(objectId) != 0) {
                                this.appendText(objectText, Style.ACCENT_TEXT);
                                if (state.editing) {
                                    this.addAction("Open the object");
                                }
                            }
                            else {
                                this.appendLabel(objectText);
                                this.appendText(" (collected)", Style.MUTED_TEXT);
                            }
                            return;
                        }
                        else {
                            // Values that are neither handles nor groups leave the cell empty.
                            if (!(value instanceof ObjectGroup)) {
                                return;
                            }
                            final ObjectGroup group = (ObjectGroup)value;
                            if (snapshot == null) {
                                // Without a snapshot only a count is shown: non-zero ids from
                                // every row of the group go into one IntBitSet and its size is
                                // printed, so ids 7, 7, 0 and 9 give "2 objects".
                                final IntBitSet objectIds = new IntBitSet();
                                group.getIds().forEach(id -> {
                                    final int objectId4 = (int)column.getValue(id);
                                    if (objectId4 == 0) {
                                        return true;
                                    }
                                    else {
                                        objectIds.add(objectId4);
                                        return true;
                                    }
                                });
                                final int objectCount = objectIds.size();
                                this.appendLabel(objectCount + ((objectCount == 1) ? " object" : " objects"));
                            }
                            else {
                                // With a snapshot, ids are split into live and collected sets by
                                // their forwardRefs entry, and nullFound records whether any row
                                // held id 0.
                                final BooleanFlag nullFound = new BooleanFlag();
                                final IntBitSet liveIds = new IntBitSet();
                                final IntBitSet deadIds = new IntBitSet();
                                group.getIds().forEach(id -> {
                                    final int objectId3 = (int)column.getValue(id);
                                    if (objectId3 == 0) {
                                        nullFound.set(true);
                                        return true;
                                    }
                                    else if (snapshot.forwardRefs.get(objectId3) != 0) {
                                        liveIds.add(objectId3);
                                    }
                                    else {
                                        deadIds.add(objectId3);
                                    }
                                    return true;
                                });
                                final int liveCount = liveIds.size();
                                final int deadCount = deadIds.size();
                                // An empty result is expected only when some row held id 0;
                                // otherwise Checks.fail is reached before "null" is drawn.
                                if (liveCount + deadCount == 0) {
                                    if (!nullFound.get()) {
                                        Checks.fail();
                                    }
                                    this.appendText("null", Style.MUTED_TEXT);
                                    return;
                                }
                                // Example: 2 live and 1 collected render "2 live, 1 collected",
                                // with only the live part accented and openable; 0 live and 3
                                // collected render "3 collected" with no leading separator.
                                if (liveCount != 0) {
                                    this.appendText(liveCount + " live", Style.ACCENT_TEXT);
                                    if (state.editing) {
                                        this.addAction((liveCount == 1) ? "Open the object" : "Open the objects");
                                    }
                                }
                                if (deadCount != 0) {
                                    if (liveCount != 0) {
                                        this.appendLabel(", ");
                                    }
                                    this.appendLabel(deadCount + " collected");
                                }
                                return;
                            }
                        }
                    }
                    
                    @Override
                    public void appendEvent(@NotNull final DataView<?> events, @NotNull final T value) {
                        if (events == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        }
                        if (value == null) {
                            throw new IllegalArgumentException("Parameter 2 must not be null");
                        }
                        // countInstances requires a snapshot through requireMemPart, and the
                        // marker set is frozen before the panel receives it. The tab title is
                        // singular only when exactly one object was marked.
                        final HeapMarker objects = ObjectColumn.this.countInstances(database, derivedColumn, value);
                        objects.freeze();
                        final ActionContext uic = new ActionContext(events);
                        final TabbedWindow tabbedWindow = uic.require(PropertyKeys.tabbedView);
                        // Focus state is recorded from the action context before the new tab is
                        // added.
                        FocusRestorer.rememberFromProvider(uic);
                        tabbedWindow.addTab((objects.size() == 1) ? "Event Object" : "Event Objects", new MemoryProfilingPanel(ObjectColumn.this.session, database, objects, "Object(s) corresponding to events"));
                    }
                };
            }
            // Non-derived columns reaching this point must be time-based or searchable to get a
            // numeric cell.
            if (!column.isTimeBased() && !column.isSearchable()) {
                throw new IllegalArgumentException("Unknown column type: " + column);
            }
            return new NumericCellSink<T>() {
                @Override
                public void accept(@NotNull final T object) {
                    if (object == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Single rows in DelegatingNode columns, and groups whose value is -2, return
                    // without emitting, so the cell stays empty.
                    if (object instanceof ObjectHandle && column instanceof DelegatingNode) {
                        return;
                    }
                    final long value = ObjectColumn.this.numericValueOf(object, column);
                    if (object instanceof ObjectGroup && value == -2L) {
                        return;
                    }
                    // The muted style is set before emitValue because an HTML target reads the
                    // stored style when the number is written.
                    if (ObjectColumn.this.isSet(object, column)) {
                        this.setStyle(Style.MUTED_TEXT);
                    }
                    this.emitValue(value);
                }
            };
        }
        // Branches are tried in order frame, sortable, time columns, then thread and hidden, so a
        // frame or sortable column never reaches the time formatting.
        return new TextCellSink<T>() {
            @Override
            public void appendCell(@NotNull final CellState<? extends T> state, @NotNull final T value) {
                if (state == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (value == null) {
                    throw new IllegalArgumentException("Parameter 2 must not be null");
                }
                final Style style = ObjectColumn.this.isSet(value, column) ? Style.MUTED_TEXT : Style.PLAIN_TEXT;
                // Frame text other than "-" or "" is accented and offers the full stack; a dash or
                // empty frame is drawn in the normal or muted style with no action.
                if (column == columns.frameColumn) {
                    final String text = ObjectColumn.this.formatValue(value, column);
                    if (!"-".equals(text) && !"".equals(text)) {
                        this.appendText(text, Style.ACCENT_TEXT);
                        if (state.editing) {
                            this.addAction("Open full stack");
                        }
                    }
                    else {
                        this.appendText(text, style);
                    }
                    return;
                }
                // Sortable columns always draw accented, ignoring isSet, and appendEvent opens
                // their formatted text as an IDE location.
                if (column.isSortable()) {
                    this.appendText(ObjectColumn.this.formatValue(value, column), Style.ACCENT_TEXT);
                    if (state.editing) {
                        this.addAction("Open in IDE");
                    }
                    return;
                }
                // Thread and hidden columns skip to the plain text formatting at the end; every
                // other column here must be uptime, end-time or visible, else
                // UnsupportedOsException is thrown.
                if (column != columns.threadColumn && !column.isHidden()) {
                    if (column != columns.uptimeColumn && column != columns.endTimeColumn && !column.isVisible()) {
                        throw new UnsupportedOsException(column);
                    }
                    // isMatch decides whether a single row shows "<Not closed>" instead of a time.
                    if (value instanceof ObjectHandle && ObjectColumn.this.isMatch((ObjectHandle)value, column)) {
                        this.appendText("<Not closed>", style);
                        return;
                    }
                    // Groups have no single uptime, end time or lifetime, so those cells stay
                    // empty.
                    if (value instanceof ObjectGroup && (column == columns.uptimeColumn || column == columns.endTimeColumn || column instanceof LifeTimeColumn)) {
                        return;
                    }
                    final long numericValue = ObjectColumn.this.numericValueOf(value, column);
                    final String text;
                    // both branches convert the raw value to milliseconds
                    if (column.isVisible()) {
                        // Worked example: a raw 2,500,000 gives 2,500 with USE_MICROS and 2
                        // without, integer division dropping the remainder.
                        text = ValueFormatter2.formatTime(EventSettings.USE_MICROS ? numericValue / 1000L : numericValue / 1000000L);
                    }
                    else {
                        // Uptime and end-time columns that are not visible format a duration; a
                        // raw 3,000,000 becomes 3 ms.
                        text = ValueFormatter2.formatDuration(numericValue / 1000000L, DurationUnit.MILLIS);
                    }
                    this.appendText(text, style);
                    // plainText is filled only when the state requests text, passed through
                    // CellTexts.toPlain.
                    if (state.textRequested) {
                        state.plainText = CellTexts.toPlain(text);
                    }
                    return;
                }
                // Thread and hidden columns show the text via toDisplayText, while plainText is
                // derived from the unconverted text.
                final String text = ObjectColumn.this.formatValue(value, column);
                this.appendText(StringUtils.toDisplayText(text), style);
                if (state.textRequested) {
                    state.plainText = CellTexts.toPlain(text);
                }
                if (state.editing) {
                    // Only text longer than 50 characters gets an editor tooltip, wrapped at width
                    // 100; shorter text passes null.
                    state.editorValue = TooltipManager.wrapText(text.length() > 50 ? text : null, 100);
                }
            }
            
            @Override
            public void appendEvent(@NotNull final DataView<?> events, @NotNull final T value) {
                if (events == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                if (value == null) {
                    throw new IllegalArgumentException("Parameter 2 must not be null");
                }
                // Clicking the frame column runs a ReferenceTable over the view; clicking a
                // sortable column opens its text in the IDE for the database's project; other
                // columns do nothing.
                if (column == columns.frameColumn) {
                    new ReferenceTable((DataView<T>)events, database).execute();
                    return;
                }
                if (column.isSortable()) {
                    final String location = ObjectColumn.this.formatValue(value, column);
                    ObjectColumn.this.session.getIdeService().openInIde(database.getProject(), location);
                }
            }
        };
    }
    
    /**
     * Pairs the sink from createSink with a renderer and attaches the sink, so its drawing calls
     * reach that renderer. Numeric sinks get a FormattedValue; text sinks get a
     * ColumnHtmlRenderer; any other sink kind throws UnsupportedOsException.
     */
    @NotNull
    public final ColumnDefinition<T> createRenderer(@NotNull final Database database, @NotNull final EventColumn column) {
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        final CellSink<T> sink = this.createSink(database, column);
        // computeValue calls accept directly, skipping the PLAIN_TEXT reset in appendCell; with a
        // FormattedValue target, setStyle goes to setColorScheme instead of that field.
        if (sink instanceof NumericCellSink<T> numericSink) {
            final ColumnDefinition<T> cr = new FormattedValue<T>() {
                @Override
                protected void computeValue(@NotNull final T key) {
                    if (key == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    numericSink.accept(key);
                }
            };
            numericSink.attach(cr);
            if (cr != null) {
                return cr;
            }
        }
        else {
            if (!(sink instanceof TextCellSink)) {
                throw new UnsupportedOsException(sink);
            }
            final ColumnDefinition.HorizontalAlignment alignment;
            // Frame, thread, sortable and hidden columns are left-aligned; all others, including
            // uptime, end-time, visible and derived columns, are right-aligned.
            if (column != this.columns.frameColumn && column != this.columns.threadColumn && !column.isSortable() && !column.isHidden()) {
                alignment = ColumnDefinition.HorizontalAlignment.RIGHT;
            }
            else {
                alignment = ColumnDefinition.HorizontalAlignment.LEFT;
            }
            final TextCellSink<T> textSink = (TextCellSink<T>)sink;
            final ColumnDefinition<T> cr2 = new ColumnHtmlRenderer<T>() {
                {
                    this.setAlignment(alignment);
                }
                
                @Override
                protected void applyConfig(@NotNull final CellState<? extends T> state) {
                    if (state == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Each render of a cell is routed to appendCell with the row's value, and
                    // validateElement forwards clicks to appendEvent.
                    textSink.appendCell(state, state.value);
                }
                
                @Override
                protected void validateElement(@NotNull final DataView<?> events, @NotNull final T value) {
                    if (events == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    if (value == null) {
                        throw new IllegalArgumentException("Parameter 2 must not be null");
                    }
                    textSink.appendEvent(events, value);
                }
            };
            // attach must come before any rendering, since appendText, appendLabel and addAction
            // all go through the delegate it sets.
            textSink.attach(cr2);
            if (cr2 != null) {
                return cr2;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    /**
     * Decides the "<Not closed>" case by passing the row's identity and the shared column table to
     * GraphNode.isUnclosed; subclasses may override it.
     */
    protected boolean isMatch(@NotNull final ObjectHandle event, @NotNull final EventColumn column) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return GraphNode.isUnclosed(event.identity(), column, this.columns);
    }
    
    /**
     * Frame, thread, sortable and hidden columns sort by formatted text. Other columns sort
     * numerically if time-based or searchable, otherwise this throws. There is no DerivedNode
     * branch, so derived columns follow the same numeric-or-throw rule.
     */
    @NotNull
    public Comparator<T> comparatorFor(@NotNull final EventColumn column) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column != this.columns.frameColumn && column != this.columns.threadColumn && !column.isSortable() && !column.isHidden()) {
            if (!column.isTimeBased() && !column.isSearchable()) {
                throw new IllegalArgumentException("Unknown type: " + column);
            }
            return new NumericComparator(column);
        }
        return new StringComparator(column);
    }
    
    /**
     * Builds a mark set of snapshot entries and requires a snapshot through requireMemPart. A
     * single row adds its id's forwardRefs entry as is. Any other T is cast to ObjectGroup, and
     * only non-zero ids with a non-zero entry are added, so null and collected objects are
     * skipped.
     */
    @NotNull
    private HeapMarker countInstances(@NotNull final Database database, @NotNull final DerivedNode column, @NotNull final T value) {
        if (database == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        final HeapSnapshot snapshot = database.requireMemPart();
        final HeapMarker objects = snapshot.newMarkSet();
        if (value instanceof ObjectHandle) {
            final int objectId = (int)this.numericValueOf(value, column);
            objects.add(snapshot.forwardRefs.get(objectId));
        }
        else {
            final ObjectGroup group = (ObjectGroup)value;
            group.getIds().forEach(identity -> {
                final int objectId2 = (int)column.getValue(identity);
                if (objectId2 != 0 && snapshot.forwardRefs.get(objectId2) != 0) {
                    objects.add(snapshot.forwardRefs.get(objectId2));
                }
                return true;
            });
        }
        if (objects == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return objects;
    }
    
    /**
     * Lets callers run the stack-trace action for a row view outside a cell click.
     */
    public ObjectColumn<T>.ReferenceTable createReferenceTable(@NotNull final DataView<T> rowFinder, @NotNull final Database database) {
        if (rowFinder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return new ReferenceTable(rowFinder, database);
    }
    
    /**
     * Orders rows by formatValue text through MathUtils.compareStrings, recomputing both texts on
     * every comparison.
     */
    private final class StringComparator implements Comparator<T>
    {
        @NotNull
        private final EventColumn column;
        
        public StringComparator(@NotNull final EventColumn column) {
            if (column == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.column = column;
        }
        
        @Override
        public int compare(@NotNull final T o1, @NotNull final T o2) {
            if (o1 == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (o2 == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            return MathUtils.compareStrings(ObjectColumn.this.formatValue(o1, this.column), ObjectColumn.this.formatValue(o2, this.column));
        }
    }
    
    /**
     * Orders rows by numericValueOf through MathUtils.compareLongs, recomputing both values on
     * every comparison.
     */
    private final class NumericComparator implements Comparator<T>
    {
        private final EventColumn column;
        
        public NumericComparator(final EventColumn column) {
            this.column = column;
        }
        
        @Override
        public int compare(@NotNull final T o1, @NotNull final T o2) {
            if (o1 == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (o2 == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            return MathUtils.compareLongs(ObjectColumn.this.numericValueOf(o1, this.column), ObjectColumn.this.numericValueOf(o2, this.column));
        }
    }
    
    /**
     * Stack-trace action for the frame column: the base class receives the session, row view and
     * database, and this class only supplies each row's frame id.
     */
    final class ReferenceTable extends StackTraceAction<T>
    {
        public ReferenceTable(@NotNull final DataView<T> rowFinder, @NotNull final Database database) {
            super(ObjectColumn.this.session, rowFinder, database);
            if (rowFinder == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (database == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
        }
        
        @Override
        protected int getProbeId(@NotNull final T reference) {
            if (reference == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            final IntColumn column = ObjectColumn.this.columns.frameColumn;
            if (column != null) {
                final int frameId = (int)ObjectColumn.this.numericValueOf(reference, column);
                // Rows whose frame value is -2 have no frame and map to -1; casting -2L to int
                // keeps it equal to -2L in this comparison.
                if (frameId != -2L) {
                    return frameId;
                }
            }
            return -1;
        }
    }
    
    /**
     * Common supertype of the two value shapes a column can render.
     */
    public interface Marker
    {
    }
    
    /**
     * A single row, identified for the not-closed check.
     */
    public interface ObjectHandle extends Marker
    {
        int identity();
    }
    
    /**
     * Many rows; getIds gives row ids that the derived-column code reads through column.getValue.
     */
    public interface ObjectGroup extends Marker
    {
        @NotNull
        IntBitSet getIds();
    }
    
    /**
     * Every default only checks its arguments and does nothing, so a sink ignores drawing, clicks
     * or attachment unless it overrides them.
     */
    public interface CellSink<T>
    {
        default void appendCell(@NotNull final CellState<? extends T> state, @NotNull final T value) {
            if (state == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (value == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
        }
        
        default void appendEvent(@NotNull final DataView<?> events, @NotNull final T value) {
            if (events == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (value == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
        }
        
        default void attach(@NotNull final ColumnDefinition<? extends T> renderer) {
            if (renderer == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
        }
    }
    
    /**
     * Base for HTML text cells: its drawing calls forward to the ColumnHtmlRenderer set by attach.
     */
    public abstract static class TextCellSink<T> implements CellSink<T>
    {
        /**
         * Set by attach; appendText, appendLabel and addAction call Checks.fail while it is still
         * null.
         */
        @Nullable
        private ColumnHtmlRenderer<? extends T> delegate;
        
        @Override
        public abstract void appendCell(@NotNull final CellState<? extends T> p0, @NotNull final T p1);
        
        public IconTarget appendText(@NotNull final String text, @NotNull final Style style) {
            if (text == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (style == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            if (this.delegate == null) {
                Checks.fail();
            }
            return this.delegate.appendLabel(text, style);
        }
        
        public IconTarget appendLabel(@NotNull final String text) {
            if (text == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (this.delegate == null) {
                Checks.fail();
            }
            return this.delegate.appendLabel(text);
        }
        
        public void addAction(@Nullable final String text) {
            if (this.delegate == null) {
                Checks.fail();
            }
            this.delegate.addAction(text);
        }
        
        /**
         * Only a ColumnHtmlRenderer is expected; any other renderer reaches Checks.fail before the
         * cast.
         */
        @Override
        public final void attach(@NotNull final ColumnDefinition<? extends T> cr) {
            if (cr == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (!(cr instanceof ColumnHtmlRenderer)) {
                Checks.fail();
            }
            this.delegate = (ColumnHtmlRenderer<? extends T>)cr;
        }
    }
    
    /**
     * Base for numeric cells: subclasses implement accept and report through emitValue, emitNamed
     * and setStyle, which write to whichever kind of target was attached.
     */
    public abstract static class NumericCellSink<T> implements CellSink<T>
    {
        /**
         * Set by attach; when it is null, or neither a FormattedValue nor a ColumnHtmlRenderer,
         * the emit and style calls do nothing.
         */
        @Nullable
        private ColumnDefinition<? extends T> target;
        /**
         * Style for the next HTML label; only read when the target is a ColumnHtmlRenderer.
         */
        @NotNull
        private Style style;
        /**
         * Theme highlight style read once at construction, used for important names in emitNamed.
         */
        @NotNull
        private final Style highlightStyle;
        
        public NumericCellSink() {
            this.style = Style.PLAIN_TEXT;
            this.highlightStyle = Theme.iconTheme.highlight;
        }
        
        /**
         * FormattedValue targets store the number; HTML targets get it as decimal text in the
         * current style, so 1500 becomes "1500".
         */
        protected final void emitValue(final long value) {
            if (this.target instanceof FormattedValue) {
                ((FormattedValue)this.target).setValue(value);
            }
            else if (this.target instanceof ColumnHtmlRenderer) {
                ((ColumnHtmlRenderer)this.target).appendLabel(Long.toString(value), this.style);
            }
        }
        
        /**
         * Like emitValue but with a display name; on HTML targets, important names use
         * highlightStyle instead of the current style.
         */
        protected final void emitNamed(final long value, @NotNull final String name, final boolean important) {
            if (name == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            if (this.target instanceof FormattedValue) {
                ((FormattedValue)this.target).setValueText(value, name, important);
            }
            else if (this.target instanceof ColumnHtmlRenderer) {
                ((ColumnHtmlRenderer)this.target).appendLabel(name, important ? this.highlightStyle : this.style);
            }
        }
        
        /**
         * On a FormattedValue the color scheme changes at once; on an HTML target the style is
         * only stored and applies to later emits, so it must be set before them.
         */
        protected void setStyle(@NotNull final Style style) {
            if (style == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (this.target instanceof FormattedValue) {
                ((FormattedValue)this.target).setColorScheme(style);
            }
            else if (this.target instanceof ColumnHtmlRenderer) {
                this.style = style;
            }
        }
        
        public abstract void accept(@NotNull final T p0);
        
        @Override
        public final void appendCell(@NotNull final CellState<? extends T> state, @NotNull final T value) {
            if (state == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (value == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            // Resets the style for each cell so a muted style from the previous row does not carry
            // over.
            this.style = Style.PLAIN_TEXT;
            this.accept(value);
        }
        
        @Override
        public final void attach(@NotNull final ColumnDefinition<? extends T> target) {
            if (target == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.target = target;
        }
    }
}
