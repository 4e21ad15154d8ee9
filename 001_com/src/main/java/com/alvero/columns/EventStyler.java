/*
 * Decides which event tables are visible and which colours they are drawn with. Visibility comes
 * from the EventTableScope filter, is cached per table id, and can be overridden with setVisible.
 * Styles are built once per table id. Root tables get a named or palette colour, object-column
 * tables get no colours, and other tables get their root's colour plus a marker colour chosen from
 * keywords in the name. Listeners registered here are notified when fireSettingsChanged is called.
 */
package com.alvero.columns;

import app.hash.IntBitSet;
import app.hash.IntIntMap;
import app.hash.IntMap;
import com.alvero.graph.Database;
import com.alvero.graph.EventTable;
import com.alvero.graph.EventTableModel;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventStyler {
  /**
   * The map is static, so a colour assigned to a new name in pickColor stays with that name for
   * every styler.
   */
  private static final HashMap<String, Color> COLORS_BY_NAME = new HashMap<>();
  private static final Color[] PALETTE = new Color[]{
    new Color(0xCD853F),
    new Color(0xDB7093),
    new Color(0x00FF7F),
    new Color(0x9ACD32),
    new Color(0x708090),
  };
  private static final Color READ_COLOR = new Color(0x1E90FF);
  private static final Color WRITE_COLOR = new Color(0xff0000);
  private static final Color OPEN_COLOR = new Color(0x228B22);
  private static final Color CLOSE_COLOR = new Color(0xFF00FF);
  private static final Color[] MISC_PALETTE = {
    new Color(0xFF6347),
    new Color(0xFFD700),
    new Color(0xFF69B4),
    new Color(0x008B8B),
    new Color(0xFF1493)
  };
  
  static {
    COLORS_BY_NAME.put("Socket", new Color(0x8FBC8F));
    COLORS_BY_NAME.put("JSP/Servlet", new Color(0x87ceFA));
    COLORS_BY_NAME.put("File", new Color(0xB0C4DE));
    COLORS_BY_NAME.put("Message", Theme.curveConfiguratorTheme.redPair);
    COLORS_BY_NAME.put("Process", new Color(0xA8BA09));
    COLORS_BY_NAME.put("Thread", new Color(0x32CD32));
    COLORS_BY_NAME.put("SQL", new Color(0xFF7F50));
    COLORS_BY_NAME.put("JNDI", new Color(0xDA70D6));
    COLORS_BY_NAME.put("Long AWT Event", Color.RED);
    COLORS_BY_NAME.put("Class Loading", Theme.indigo);

    Color junitColor = new Color(0xDDA0DD);
    COLORS_BY_NAME.put("JUnit Test", junitColor);
    COLORS_BY_NAME.put("TestNG Method", junitColor);
  }

  @NotNull private final Database snapshot;
  @NotNull private final EventTableScope filter;
  private final IntMap<Boolean> visibilityCache = new IntMap<>();
  private final IntMap<ColorPair> styleCache = new IntMap<>();
  private final IntIntMap colorCounter = new IntIntMap();
  /**
   * Per-instance position in PALETTE for names that have no fixed colour.
   */
  private int paletteIndex;
  private final ArrayList<SettingsListener> listeners = new ArrayList<>();

  public EventStyler(@NotNull Database snapshot, @NotNull EventTableScope filter) {
    this.snapshot = snapshot;
    this.filter = filter;
  }

  @NotNull
  public List<? extends EventTable> getVisibleItems() {
    ArrayList<EventTable> items = new ArrayList<>();
    EventTableModel model = snapshot.getState().getEventTableModel();
    for (EventTable table : model.getTables()) {
      if (!table.hasObjectColumn() && isVisible(table)) {
        items.add(table);
      }
    }
    return items;
  }

  @NotNull
  public IntBitSet getVisibleIdSet() {
    IntBitSet idSet = new IntBitSet();
    for (EventTable table : getVisibleItems()) {
      idSet.add(table.id);
    }
    return idSet;
  }

  boolean isVisible(@NotNull EventTable table1) {
    // Empty tables are hidden and are not cached, so they are checked again on the next call.
    if (table1.getIdCount() == 0) {
      return false;
    }
    Boolean visible = visibilityCache.get(table1.id);
    if (visible != null) {
      return visible;
    }
    // ALL shows every table. DEFAULT hides three system categories by qualified name. DEFAULT2
    // shows only the listed database and servlet roots, matched by plain name.
    switch (filter) {
      case ALL:
        visible = true;
        break;
      case DEFAULT:
        String name = table1.getRootTable().getQualifiedName();
        visible = !name.equals("Class Loading") && !name.equals("Message") && !name.equals("Thread");
        break;
      case DEFAULT2:
        name = table1.getRootTable().getName();
        visible = name.equals("SQL") || name.equals("MongoDB") || name.equals("Cassandra") || name.equals("HBase")
                  || name.equals("JPA/Hibernate") || name.equals("JPA/EclipseLink") || name.equals("JPA/DataNucleus")
                  || name.equals("JPA/OpenJPA") || name.equals("JSP/Servlet");
        break;
      default:
        throw new UnsupportedOsException(filter);
    }
    visibilityCache.put(table1.id, visible);
    return visible;
  }

  /**
   * Writes straight into the cache, so the value overrides the filter-derived result on later
   * isVisible calls.
   */
  public void setVisible(@NotNull EventTable eventTable, boolean visible) {
    visibilityCache.put(eventTable.id, visible);
  }

  @NotNull
  private Color pickColor(@NotNull EventTable root) {
    if (root.getParentTable() != null) {
      Checks.reportFailure();
    }

    String name = root.getName();
    Color color = COLORS_BY_NAME.get(name);
    if (color == null) {
      // Unknown names take palette colours in rotation. With paletteIndex 7, the name gets
      // PALETTE[2] and the index moves to 8.
      color = PALETTE[paletteIndex++ % PALETTE.length];
      COLORS_BY_NAME.put(name, color);
    }
    return color;
  }
  
  @Nullable
  private Color pickMarkerColor(@NotNull EventTable leaf) {
    if (leaf.hasObjectColumn()) {
      Checks.reportFailure();
    }
    int id = leaf.id;
    if (styleCache.get(id) != null) {
      Checks.reportFailure();
    }
    // The checks run in order, so a name containing both "Read" and "Write" gets READ_COLOR.
    // "Query" anywhere in the name and the exact name "Run" get no marker colour.
    String name = leaf.getName();
    if (name.contains("Read")) {
      return READ_COLOR;
    }
    if (name.contains("Write")) {
      return WRITE_COLOR;
    }
    if (name.contains("Open") || name.contains("Create")) {
      return OPEN_COLOR;
    }
    if (name.contains("Close") || name.contains("Start")) {
      return CLOSE_COLOR;
    }
    if (name.contains("Query")) {
      return null;
    }
    if (name.equals("Run")) {
      return null;
    }
    // Uses the count already stored for this id to pick a MISC_PALETTE entry, cycling through five
    // colours, then increments that count.
    int counter = colorCounter.get(id);
    colorCounter.add(id, 1);
    return MISC_PALETTE[counter % MISC_PALETTE.length];
  }

  @NotNull
  public ColorPair getStyle(@NotNull EventTable table) {
    ColorPair style = styleCache.get(table.id);
    // Styles are computed once per table id and then reused, so later changes to names or the
    // palette do not affect existing entries. A nested table takes its colour from the top of its
    // parent chain rather than from its direct parent.
    if (style == null) {
      EventTable root = table.getParentTable();
      if (root == null) {
        style = new ColorPair(pickColor(table), null);
      }
      else if (table.hasObjectColumn()) {
        style = new ColorPair(null, null);
      }
      else {
        root = root.getRootTable();
        style = new ColorPair(pickColor(root), pickMarkerColor(table));
      }
      styleCache.put(table.id, style);
    }
    return style;
  }

  public void addListener(@NotNull SettingsListener listener) {
    listeners.add(listener);
  }

  /**
   * Listeners are notified in the order they were added.
   */
  public void fireSettingsChanged() {
    for (SettingsListener listener : listeners) {
      listener.settingsChanged();
    }
  }

  public interface SettingsListener {
    void settingsChanged();
  }
}
