/*
 * Gathers the objects held by heap containers (reference arrays, collections, maps and map chunks)
 * into one mark set and opens them in a new memory view tab. getElementFlags classifies one object
 * as bit flags. performAction sends a single selected object to openElementsOf, or scans a
 * multi-object selection through getSelectionFlags. When a map or map chunk is involved,
 * chooseTarget shows TargetDialog so the user can pick keys, values, both or entries.
 * collectElements then walks the matching cursor and marks the ids. beforeAction enables the
 * action when the current object has elements or an object selection exists.
 */
package com.alvero.actions;

import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.graph.heap.collections.ElementCursor;
import com.alvero.g.d.collections.EntryAccess;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.FlaggedEntryAccess;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.ObjectSelection;
import com.alvero.ui.TabbedWindow;
import com.alvero.appcontext.TempDirs;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionQueries;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewElementsAction extends MenuAction {
  @NotNull public static final String CONTAINED_OBJECTS_TITLE = "Contained Objects";

  @NotNull private final PreferenceStore session;

  public ViewElementsAction(@NotNull PreferenceStore session) {
    this.session = session;
    setText(CONTAINED_OBJECTS_TITLE);
    setShortDescription("View all elements of the selected arrays, collections, maps");
    setAcceleratorText("shift F5");
  }

  /**
   * Returns a value composed of flags:
   * <ul>
   *   <li>{@link #FLAG_ARRAY}, if the object is an array of object references or has an associated
   *   element access which is neither a {@link FlaggedEntryAccess} nor an {@link EntryAccess};
   *   <li>{@link #FLAG_MAP}, if the object has an associated {@link FlaggedEntryAccess};
   *   <li>{@link #FLAG_MAP_CHUNK}, if the object has an associated {@link EntryAccess} and a positive
   *   reference count in {@link HeapSnapshot#getMemStatistics()};
   *   <li>along with {@link #FLAG_MAP} or {@link #FLAG_MAP_CHUNK}, the flags
   *   {@link #FLAG_HAS_ELEMENTS}, {@link #FLAG_HAS_KEYS} and {@link #FLAG_HAS_VALUES} can be set.
   * </ul>
   * Returns 0 if the object has no elements to open.
   */
  public static int getElementFlags(@NotNull HeapSnapshot database, int objectId) {
    // Id 0 stands for no object here, the same test performAction uses to tell a single object
    // from a selection.
    if (objectId == 0) return 0;
    
    if (database.isArray(objectId)) {
      // Primitive arrays hold no object references, so only reference arrays qualify.
      return database.isPrimitiveArray(objectId) ? 0 : FLAG_ARRAY;
    }
    
    ArrayElements access = database.getClassInfoOf(objectId).getElementAccess();
          
    if (access instanceof FlaggedEntryAccess) {
      // Example: a flagged map that reports keys and values but no null key yields 1 | 8 | 16 =
      // 25.
      int elementsFlags = FLAG_MAP;
      
      FlaggedEntryAccess flagged = (FlaggedEntryAccess)access;
      if (flagged.hasNullKey()) {
        elementsFlags |= FLAG_HAS_ELEMENTS;
      }
      if (flagged.hasKeys(database, objectId)) {
        elementsFlags |= FLAG_HAS_KEYS;
      }
      if (flagged.hasValues(database, objectId)) {
        elementsFlags |= FLAG_HAS_VALUES;
      }
      
      return elementsFlags;
    } else if (access instanceof EntryAccess) {
      // A chunk qualifies only when the memory statistics record at least one reference from it.
      // It then gets every has-flag without probing: 2 | 4 | 8 | 16 = 30.
      return database.getMemStatistics().countRefs(objectId) > 0 ?
             FLAG_MAP_CHUNK | FLAG_HAS_ELEMENTS | FLAG_HAS_KEYS | FLAG_HAS_VALUES : 0;
    } else if (access != null) {
      // Any other element access is treated as a plain collection and opened like an array.
      return FLAG_ARRAY;
    }
    
    return 0;
  }
  
  /**
   * Indicates that {@link #openElementsOf(ActionContext, HeapSnapshot, int, TabbedWindow)} can be called
   * for an object.
   * @see #getElementFlags(HeapSnapshot, int)
   */
  public static final int FLAG_ARRAY = 4;

  /**
   * Indicates that {@link #openElementsOf(ActionContext, HeapSnapshot, int, TabbedWindow)} can be called
   * for an object and that the object is a map with an associated {@link FlaggedEntryAccess}.
   * @see #getElementFlags(HeapSnapshot, int)
   */
  public static final int FLAG_MAP = 1;
  
  /**
   * Indicates that {@link #openElementsOf(ActionContext, HeapSnapshot, int, TabbedWindow)} can be called
   * for an object and that the object is a map chunk.
   * @see #getElementFlags(HeapSnapshot, int)
   */
  public static final int FLAG_MAP_CHUNK = 2;
    
  private static final int FLAG_NONE = 0;

  private static final int FLAG_HAS_ELEMENTS = 4;
  private static final int FLAG_HAS_KEYS = 8;
  private static final int FLAG_HAS_VALUES = 16;
  
  /**
   * ORs the flags of marked objects in iteration order and stops at the first map or map chunk,
   * because a map alone decides that a target must be chosen. Flags of objects after that one are
   * never read. Returns 0 when no visited object has anything to open.
   */
  private static int getSelectionFlags(@NotNull HeapMarker selection) {
    int selectionFlags = FLAG_NONE;
    HeapSnapshot db = selection.getMemPart();
    for (BitMarkerIterator i = selection.iterator(); i.next(); ) {
      selectionFlags |= getElementFlags(db, i.current());

      if ((selectionFlags & (FLAG_MAP | FLAG_MAP_CHUNK)) != 0) {
        break;
      }
    }
    return selectionFlags;
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    // A nonzero object id from the context takes priority; the object selection is consulted only
    // when no single object is current.
    TabbedWindow tabs = context.get(PropertyKeys.TABBED_WINDOW);
    Database db = tabs.getDatabase();
    HeapSnapshot memDump = db.requireMemPart();

    int selectedObjectId = ActionQueries.getObjectId(context);
    if (selectedObjectId != 0) {
      openElementsOf(context, memDump, selectedObjectId, tabs);
    } else {
      ObjectSelection objectSelection = context.get(PropertyKeys.OBJECT_SELECTION);
      // The selection is copied into a fresh mark set of this snapshot so it can be tested for
      // emptiness and iterated by id.
      HeapMarker selection = memDump.newMarkSet();
      objectSelection.markObjects(selection);

      if (selection.isEmpty()) {
        Dialogs.showProductInfo("No objects are selected");
        return;
      }

      int selectionFlags = getSelectionFlags(selection);
      if (selectionFlags == 0) {
        Dialogs.showProductInfo("Nothing to open: the selection contains no reference arrays, collections or maps");
        return;
      }

      // With no map flag, the selection holds only arrays and plain collections, so no dialog is
      // needed.
      ElementsMode target = ElementsMode.NOT_A_MAP;
      if ((selectionFlags & (FLAG_MAP | FLAG_MAP_CHUNK)) != 0) {
        target = chooseTarget(selectionFlags, "The selection contains maps. Choose the map elements to open:", session);
        // Null means nothing could be offered or nothing was confirmed, so no tab is opened.
        if (target == null) return;
      }
      
      HeapMarker elements = memDump.newMarkSet();
      
      // All selected containers mark into one shared set, so an element held by several containers
      // is counted once.
      for (BitMarkerIterator i = selection.iterator(); i.next(); ) {
        int objectId = i.current();
        collectElements(memDump, elements, objectId, target);
      }
      
      if (elements.isEmpty()) {
        Dialogs.showProductInfo( "Nothing to open: all selected containers are empty or contain only null elements");
      } else {
        TempDirs.recordAction(context);
        // stripRepeatedPrefix collapses a doubled prefix when the selection's own name already
        // begins with it.
        tabs.addTab(stripRepeatedPrefix("Elements of " + objectSelection.getName()),
                    new MemoryProfilingPanel(tabs.appComponent, db, elements, stripRepeatedPrefix("Elements of " + objectSelection.getDescription())));
      }
    }
  }

  /**
   * Example: "Elements of Elements of X" loses one prefix per pass and ends as "Elements of X"; a
   * name with a single prefix is returned unchanged.
   */
  private static String stripRepeatedPrefix(String name) {
    String p = "Elements of ";
    while (name.startsWith(p + p)) name = name.substring(p.length());
    return name;
  }

  @Nullable
  private static ElementsMode chooseTarget(
    int flags,
    @NotNull String info,
    @NotNull PreferenceStore preferences) {
    // When no has-flag is set, shows a notice and returns null. Example: a flagged map reporting
    // no keys, no values and no null key. Otherwise returns what the dialog recorded, which stays
    // null unless a row was confirmed.
    boolean hasElements = (flags & FLAG_HAS_ELEMENTS) != 0;
    boolean hasKeys = (flags & FLAG_HAS_KEYS) != 0;
    boolean hasValues = (flags & FLAG_HAS_VALUES) != 0;

    if (hasElements || hasKeys || hasValues) {
      TargetDialog targetDialog = new TargetDialog(info, hasElements, hasKeys, hasValues, preferences);
      targetDialog.setTitle(ViewElementsAction.CONTAINED_OBJECTS_TITLE);
      return targetDialog.chosenTarget;
    } else {
      Dialogs.showProductInfo("No objects to open");
      return null;
    }
  }
  
  /**
   * Opens the elements of the given container object in a new tab.
   */
  public static void openElementsOf(@NotNull ActionContext context, @NotNull HeapSnapshot memDump, int selectedObjectId, @NotNull TabbedWindow tabs) {
    // Uses the same classification as the selection path but for one object; the dialog prompt
    // names either a map or a map chunk.
    int selectionFlags = getElementFlags(memDump, selectedObjectId);
    if (selectionFlags == FLAG_NONE) {
      Checks.unexpected();
    }

    PreferenceStore preferences = tabs.appComponent.getRegistry();
    ElementsMode target;
    if ((selectionFlags & FLAG_MAP) != 0) {
      target = chooseTarget(selectionFlags, "Choose the map elements to open:", preferences);
    } else if ((selectionFlags & FLAG_MAP_CHUNK) != 0) {
      target = chooseTarget(selectionFlags, "Choose the map chunk elements to open:", preferences);
    } else {
      target = ElementsMode.NOT_A_MAP;
    }

    if (target == null) return;
    
    // Reference arrays are checked first so empty ones get a specific message. A length of 0 means
    // no slots, and a reference count of 1 or less means no element references. This matches
    // collectElements, which reads references from index 1.
    if (memDump.isArray(selectedObjectId) && !memDump.isPrimitiveArray(selectedObjectId)) {
      long length = memDump.getElementCount(selectedObjectId);
      if (length == 0) {
        Dialogs.showProductInfo("Nothing to open: the selected array is empty");
        return;
      }
      if (memDump.getRefCount(selectedObjectId) <= 1) {
        Dialogs.showProductInfo("Nothing to open: the selected array does not refer to any objects");
        return;
      }
    }

    HeapMarker collected = memDump.newMarkSet();
    collectElements(memDump, collected, selectedObjectId, target);
    if (collected.isEmpty()) {
      // An empty result on a Portable Heap Dump is reported as unsupported enumeration
      // rather than an empty container.
      if (memDump.getSnapshotInfo().isPhd()) {
        Dialogs.showProductInfo( "Container element enumeration is not supported for a Portable Heap Dump");
      } else {
        Dialogs.showProductInfo( "Nothing to open: the selected container is empty or contains only null elements");
      }
    } else {
      // The tab title holds only the object's description; the panel description adds the class
      // name before it.
      String info = memDump.describeObjectId(selectedObjectId);
      TempDirs.recordAction(context);
      tabs.addTab(
          target.label + " of " + info,
          new MemoryProfilingPanel(tabs.appComponent, tabs.getDatabase(), collected,
                                   target.label + " of " + memDump.getClassInfoOf(selectedObjectId).getName() + " " + info));
    }
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    // The selection's content is not checked here; an empty or container-free selection is
    // reported only when the action runs.
    HeapSnapshot snapshot = ActionQueries.getSnapshot(context);
    if (snapshot == null) {
      setEnabled(false);
    } else {
      setEnabled(getElementFlags(snapshot, ActionQueries.getObjectId(context)) != 0 || context.contains(PropertyKeys.OBJECT_SELECTION));
    }
  }
  
  private static void collectElements(@NotNull HeapSnapshot memPart, @NotNull HeapMarker collected, int objectId, @NotNull ElementsMode target) {
    
    // Reference slot 0 is skipped; each reference from index 1 up to the reference count is passed
    // to markIfInRange.
    if (memPart.isArray(objectId) && !memPart.isPrimitiveArray(objectId)) {
      int length = memPart.getRefCount(objectId);
      for (int i = 1; i < length; ++i) {
        int element = memPart.getRef(objectId, i);
        collected.markIfInRange(element);
      }
    } else {
      ArrayElements elements = memPart.getClassInfoOf(objectId).getElementAccess();
      if (elements == null) return;

      EntryCursor cursor;
      if (elements instanceof EntryAccess) {
        // Same zero-reference test as getElementFlags, so a chunk with no recorded references adds
        // nothing and no cursor is opened.
        if (memPart.getMemStatistics().countRefs(objectId) == 0) return;
        cursor = ((EntryAccess)elements).openCursor(memPart, objectId);
      } else if (elements instanceof FlaggedEntryAccess) {
        cursor = ((FlaggedEntryAccess)elements).openCursor(memPart, objectId);
      } else {
        // Plain collections ignore the target and mark each entry id their element cursor yields.
        ElementCursor elementCursor = elements.elementsOf(memPart, objectId);
        while (elementCursor.next()) {
          int entryId = elementCursor.getEntryId();
          collected.markIfInRange(entryId);
        }
        return;
      }
      
      // The mode decides which ids each entry adds. NOT_A_MAP matches no branch, so a map walked
      // in that mode adds nothing.
      while (cursor.next()) {
        if (target == ElementsMode.KEYS) {
          int entryId = cursor.getKey();
          collected.markIfInRange(entryId);
        } else if (target == ElementsMode.VALUES) {
          int entryId = cursor.getValue();
          collected.markIfInRange(entryId);
        } else if (target == ElementsMode.KEYS_AND_VALUES) {
          int key = cursor.getKey(), value = cursor.getValue();
          collected.markIfInRange(key);
          collected.markIfInRange(value);
        } else if (target == ElementsMode.ENTRIES) {
          int entryId = cursor.getEntryId();
          collected.markIfInRange(entryId);
        }
      }
    }
  }

  /**
   * Targets for opening container elements; the label becomes the tab title prefix, as in "Keys of
   * ...".
   */
  enum ElementsMode {
    NOT_A_MAP("Elements"), 
    ENTRIES("Entries"),
    KEYS("Keys"),
    VALUES("Values"),
    KEYS_AND_VALUES("Keys and values");

    @NotNull final String label;

    ElementsMode(@NotNull String label) {
      this.label = label;
    }
  }
  
  /**
   * Lists only the modes the flags allow and stores the confirmed one in chosenTarget, which
   * chooseTarget reads right after construction.
   */
  private static final class TargetDialog extends BaseDialog {
    @NotNull private final DataView<ViewElementsAction.ElementsMode> selector;
    @Nullable public ViewElementsAction.ElementsMode chosenTarget;

    public TargetDialog(@NotNull String informationText, boolean containsElements, boolean containsKeys, boolean containsValues,
                        @NotNull PreferenceStore preferences) {
      GridBuilder builder = new GridBuilder();
      builder.addTitle(informationText).setGap(5);

      // Example: with keys and values but no has-elements flag, the choices are KEYS, VALUES and
      // KEYS_AND_VALUES. KEYS_AND_VALUES needs both flags, and ENTRIES appears only with the
      // has-elements flag.
      ElementsMode[] choices = ArrayUtils.nonNull(new ElementsMode[]{
        containsKeys ? ElementsMode.KEYS : null,
        containsValues ? ElementsMode.VALUES : null,
        (containsKeys && containsValues) ? ElementsMode.KEYS_AND_VALUES : null,
        containsElements ? ElementsMode.ENTRIES : null});

      selector = new ViewBuilder<ViewElementsAction.ElementsMode>()
        .setTree(new ElementTree<ViewElementsAction.ElementsMode>(new ElementsMode[0]) {
          @NotNull
          @Override
          protected ElementsMode[] getElements() {
            return choices;
          }
        })
        .addColumn(new Column<ViewElementsAction.ElementsMode>("Target", Enum::compareTo, new ColumnHtmlRenderer<ViewElementsAction.ElementsMode>() {
          @Override
          protected void render(@NotNull CellState<? extends ElementsMode> state) {
            setHtml(state.value.label);
          }
        }))
        .setOnActivate(action -> {
          onConfirm();
          return true;
        })
        .setSortable(false)
        .bindPreferences(preferences, "open-collection-elements")
        .build();

      selector.getView().setVisible(false);

      builder.setContent(new TableScrollPane(selector) {
        @Override
        public Dimension getPreferredSize() {
          Insets insets = getInsets();
          // Width is fixed at 500; height is one row per choice plus the top and bottom insets.
          return new Dimension(500,
                               TargetDialog.this.selector.getRowHeight() * choices.length +
                               insets.bottom + insets.top);
        }
      });
      setMainComponent(selector);
      getButtons().setOkText("Open");
      add(builder.build(), BorderLayout.CENTER);
    }

    @Override
    public void onConfirm() {
      // With no row selected this throws instead of closing. Otherwise the dialog closes and the
      // choice is recorded.
      ViewElementsAction.ElementsMode t = selector.getSelectedValue();
      if (t != null) {
        close(0);
        chosenTarget = t;
      } else {
        throw new FileAccessException("Select target");
      }
    }
  }
}
