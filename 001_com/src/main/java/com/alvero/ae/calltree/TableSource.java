/*
 * Decides which event tables the events views show and which colours they paint them in. A table's
 * visibility comes from the filter mode the first time it is asked for. The answer is cached by
 * type id, and setVisible can override it. A root table gets a probe colour looked up by name,
 * falling back to a rotating palette. A child table also gets an event colour derived from
 * keywords in its name. Its colour pair is cached per type id. Listeners registered here are
 * notified only when fireSettingsChanged is called.
 */
package com.alvero.ae.calltree;

import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntObjectMap;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;
import com.alvero.support.UnexpectedValueException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TableSource {
    /**
     * Static and written to by getProbeColor, so a colour assigned to an unknown name here is
     * reused by every instance afterwards.
     */
    private static final HashMap<String, Color> colorsByType;

    static {
        colorsByType = new HashMap<>();
        colorsByType.put("Socket", new Color(0x8fbc8f));
        colorsByType.put("JSP/Servlet", new Color(0x87cefa));
        colorsByType.put("File", new Color(0xb0c4de));
        colorsByType.put("Message", ThemeColors.curveConfigPalette.messageColor);
        colorsByType.put("Process", new Color(0xa8ba09));
        colorsByType.put("Thread", new Color(0x32cd32));
        colorsByType.put("SQL", new Color(0xff7f50));
        colorsByType.put("JNDI", new Color(0xda70d6));
        colorsByType.put("Long AWT Event", Color.RED);
        colorsByType.put("Class Loading", ThemeColors.classLoadingColor);
        Color purple = new Color(0xdda0dd);
        colorsByType.put("JUnit Test", purple);
        colorsByType.put("TestNG Method", purple);
    }

    /**
     * Colours handed out in turn to root table names that have no fixed colour.
     */
    private static final Color[] rotatingColors = {
            new Color(0xcd853f),
            new Color(0xdb7093),
            new Color(0xff7f),
            new Color(0x9acd32),
            new Color(0x708090)
    };

    private static final Color readColor = new Color(0x1E90FF);
    private static final Color writeColor = new Color(0xFF0000);
    private static final Color openColor = new Color(0x228b22);
    private static final Color closeColor = new Color(0xFF00FF);
    private static final Color[] miscColors = {
            new Color(0xFF6347), new Color(0xffd700), new Color(0xff69b4), new Color(0x008B8B), new Color(0xFF1493)
    };
    @NotNull
    private final Database model;
    @NotNull
    private final FilterMode filter;
    /**
     * Position in the rotating colours; it belongs to the instance, but the colours it assigns are
     * stored in the shared static map.
     */
    private int colorCursor;

    @NotNull
    private final IntObjectMap<Boolean> visibleCache = new IntObjectMap<>();
    @NotNull
    private final IntObjectMap<ColorPair> stateCache = new IntObjectMap<>();
    @NotNull
    private final FrameStack counters = new FrameStack();
    @NotNull
    private final ArrayList<SettingsListener> settingsListeners = new ArrayList<>();

    public interface SettingsListener {

        void settingsChanged();
    }

    public TableSource(@NotNull Database model, @NotNull FilterMode filter) {
        this.model = model;
        this.filter = filter;
    }

    @NotNull
    public List<? extends EventTable> getVisibleProbes() {
        ArrayList<EventTable> result = new ArrayList<>();
        var settings = model.getState().getEvents();
        for (EventTable probe : settings.getTables()) {
            // Tables with an object column are never listed, whatever their visibility setting.
            if (probe.hasObjectColumn() || !isVisible(probe))
                continue;

            result.add(probe);
        }

        return result;
    }

    @NotNull
    public IntCollection getVisibleSet() {
        // Collects the type ids of the tables that getVisibleProbes returns.
        IntCollection tableIds = new IntCollection();
        for (EventTable probe: getVisibleProbes()) {
            tableIds.add(probe.typeId);
        }
        return tableIds;
    }

    /** The tables the views show: the visible ones. */
    @NotNull
    public List<? extends EventTable> getTables() { return getVisibleProbes(); }

    public boolean contains(@NotNull EventTable t) { return isVisible(t); }

    public boolean isIncluded(@NotNull EventTable t) { return isVisible(t); }

    boolean isVisible(@NotNull EventTable t) {
        // Empty tables are hidden before the cache is read, so even a setVisible override cannot
        // show a table with no rows.
        if (t.getRowCount() == 0)
            return false;

        final boolean visible;
        Boolean b = visibleCache.get(t.typeId);
        if (b != null)
            return b;

        // DEFAULT hides three root tables by full name, while DEFAULT2 shows only a fixed list
        // matched by short name.
        switch (filter) {
            case ALL:
                visible = true;
                break;
            case DEFAULT:
                String name = t.getRootTable().getFullName();
                visible = !(name.equals("Class Loading") || name.equals("Message") || name.equals("Thread"));
                break;
            case DEFAULT2:
                name = t.getRootTable().getName();
                visible = name.equals("SQL") || name.equals("MongoDB") || name.equals("Cassandra") || name.equals("HBase") || name.equals("JPA/Hibernate") || name.equals("JPA/EclipseLink") || name.equals("JPA/DataNucleus") || name.equals("JPA/OpenJPA") || name.equals("JSP/Servlet");
                break;
            default:
                // A filter mode without a case here throws instead of choosing a visibility.
                throw new UnexpectedValueException(filter);
        }

        visibleCache.put(t.typeId, visible);
        return visible;
    }

    public void includeTable(@NotNull EventTable t, boolean visible) { setVisible(t, visible); }

    public void setIncluded(@NotNull EventTable t, boolean visible) { setVisible(t, visible); }

    public void addListener(@NotNull SettingsListener l) { addSettingsListener(l); }

    public void addChangeListener(@NotNull SettingsListener l) { addSettingsListener(l); }

    /**
     * The override is stored in the cache without notifying listeners; call fireSettingsChanged to
     * refresh views.
     */
    public void setVisible(@NotNull EventTable t, boolean visible) {visibleCache.put(t.typeId, visible);}

    @NotNull
    private Color getProbeColor(@NotNull EventTable t) {
        // Probe colours are only for root tables, so a table with a parent fails this check.
        Preconditions2.requireNull(t.getParentTable());
        String name = t.getName();
        Color result = colorsByType.get(name);
        if (result == null) {
            // With five rotating colours, cursor values 0 and 5 both pick the first colour; the
            // choice is then stored so the name keeps it.
            result = rotatingColors[colorCursor++ % rotatingColors.length];
            colorsByType.put(name, result);
        }
        return result;
    }

    @Nullable
    private Color getEventColor(@NotNull EventTable t) {
        Preconditions2.requireFalse(t.hasObjectColumn());
        int type = t.typeId;
        // Must only run on a state cache miss, which getPaintState guarantees by checking the
        // cache first.
        Preconditions2.requireNull(stateCache.get(type));
        String name = t.getName();
        // The keywords are tested in this order, so a name containing both "Read" and "Write" gets
        // the read colour.
        if (name.contains("Read")) {
            return readColor;
        } else if (name.contains("Write")) {
            return writeColor;
        } else if (name.contains("Open") || name.contains("Create")) {
            return openColor;
        } else if (name.contains("Close") || name.contains("Start")) {
            return closeColor;
        } else if (name.contains("Query")) {
            // Query tables and tables named exactly "Run" get no event colour.
            return null;
        } else if (name.equals("Run")) {
            return null;
        } else {
            // The type's count picks the colour and then advances, so counts 0 and 5 both give the
            // first miscellaneous colour.
            int counter = counters.get(type);
            counters.adjust(type, 1);
            return miscColors[counter % miscColors.length];
        }
    }

    @NotNull
    public ColorPair getPaintState(@NotNull EventTable t) {
        // Colour pairs are computed once per type id and reused afterwards.
        ColorPair state = stateCache.get(t.typeId);
        if (state != null)
            return state;

        EventTable parent = t.getParentTable();
        if (parent == null) {
            // A root table gets its own probe colour and no event colour.
            state = new ColorPair(getProbeColor(t), null);
        } else if (t.hasObjectColumn()) {
            // Tables with an object column get no colours at all.
            state = new ColorPair(null, null);
        } else {
            EventTable probe = parent.getRootTable();
            // A child table gets the probe colour of its root table together with its own event
            // colour.
            state = new ColorPair(getProbeColor(probe), getEventColor(t));
        }

        stateCache.put(t.typeId, state);
        return state;
    }

    public void addSettingsListener(@NotNull SettingsListener l) {settingsListeners.add(l);}

    /**
     * Listeners are notified in the order they were added.
     */
    public void fireSettingsChanged() {for (SettingsListener l : settingsListeners) {l.settingsChanged();}}
}
