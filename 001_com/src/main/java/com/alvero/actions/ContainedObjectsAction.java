/*
 * Opens, as a memory view tab, the elements of one selected array, collection or map, or of every
 * container in a filter selection. objectFlags describes one instance as a set of bit flags, and
 * collectFlags ORs those flags over a marker. chooseTarget turns flags that involve maps into the
 * user's choice of keys, values, both or entries through ElementsChooserDialog. perform handles
 * either a single selected instance or the filter selection, and both paths fill a fresh marker
 * through collectElements. A message replaces the tab when nothing is selected, nothing qualifies
 * or the result is empty.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.snapshot.allocation.collections.ListAdapter;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.ui.Describable;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.FocusSnapshot;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MemoryView;
import com.alvero.ui.PopupContent;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.welcome.SessionPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

public final class ContainedObjectsAction extends AppAction {

  @NotNull
  public static final String containedObjectsTitle = "Contained Objects";
  /**
   * NONE means the instance has nothing to open; each other flag is a separate bit, and the bits
   * are combined with |.
   */
  private static final int NONE = 0;
  public static final int MAP_FLAG = 1;
  public static final int MAP_CHUNK_FLAG = 1 << 1;
  private static final int ARRAY_FLAG = 1 << 2;
  private static final int KEY_FLAG = 1 << 3;
  private static final int VALUE_FLAG = 1 << 4;
  /**
   * OBJECTS_FLAG is the same bit as ARRAY_FLAG.
   */
  public static final int OBJECTS_FLAG = ARRAY_FLAG;

  /**
   * Which objects to take from each container; the label is shown in dialog rows and used to start
   * tab titles.
   */
  enum ContainerElements {
    NOT_A_MAP("Elements"),
    ENTRIES("Entries"),
    KEYS("Keys"),
    VALUES("Values"),
    KEYS_AND_VALUES("Keys and values");

    @NotNull
    final String label;

    ContainerElements(@NotNull String label) {
      this.label = label;
    }
  }

  /**
   * Preference store that chooseTarget receives in the filter-selection path of perform;
   * openContainerElements uses the session registry instead.
   */
  @NotNull
  private final PreferenceStore heap;

  public ContainedObjectsAction(@NotNull PreferenceStore store) {
    this.heap = store;
    setName(containedObjectsTitle);
    setDescription("View all elements of the selected arrays, collections, maps");
    setAcceleratorFromText("shift F5");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    Heap heap = ContextQueries.findRoot(context);
    if (heap == null) {
      setEnabled(false);
      return;
    }
    // The getFrameCount value is used as the selected instance index, with 0 meaning no single
    // instance. The action is enabled when that instance classifies as a container, or when a
    // filter is present.
    int selectedInstance = ContextQueries.getFrameCount(context);
    setEnabled(objectFlags(heap, selectedInstance) != NONE || context.has(MenuKeys.filter));
  }

  /**
   * Classifies one instance. 0 gives NONE, and a non-null array gives ARRAY_FLAG. An EntryProvider
   * layout gives MAP_FLAG, plus ARRAY_FLAG when chunked and KEY_FLAG or VALUE_FLAG when it has
   * them; a chunked map with keys but no values gives 1|4|8 = 13. A ListAdapter with references
   * gives 2|4|8|16 = 30. Any other non-null layout gives ARRAY_FLAG, and no layout gives NONE.
   */
  public static int objectFlags(@NotNull Heap heap, int instance) {
    if (instance == 0) {
      return NONE;
    } else if (heap.isArray(instance)) {
      return !heap.isNull(instance) ? ARRAY_FLAG : NONE;
    } else {
      CollectionAdapter layout = heap.classOf(instance).getLayout();
      if (layout instanceof EntryProvider) {
        EntryProvider mapLayout = (EntryProvider) layout;
        int flags = MAP_FLAG;
        if (mapLayout.isChunked()) {
          flags |= ARRAY_FLAG;
        }
        if (mapLayout.hasKeys(heap, instance)) {
          flags |= KEY_FLAG;
        }
        if (mapLayout.hasValues(heap, instance)) {
          flags |= VALUE_FLAG;
        }
        return flags;
      } else if (layout instanceof ListAdapter) {
        if (heap.referenceCount(instance) > 0) {
          return MAP_CHUNK_FLAG | ARRAY_FLAG | KEY_FLAG | VALUE_FLAG;
        } else {
          return NONE;
        }
      } else if (layout != null) {
        return ARRAY_FLAG;
      } else {
        return NONE;
      }
    }
  }

  /**
   * Stops at the first instance whose flags contain a map bit. The result therefore holds the
   * flags of instances up to and including that first map or map chunk, not of the whole
   * selection.
   */
  private static int collectFlags(@NotNull MemPartMarker selection) {
    int flags = NONE;
    Heap heap = selection.getMemPart();
    BitIterator iterator = selection.iterator();
    while (iterator.advance()) {
      flags |= objectFlags(heap, iterator.current());
      if ((flags & (MAP_FLAG | MAP_CHUNK_FLAG)) != 0) break;
    }
    return flags;
  }

  @Nullable
  private static ContainerElements chooseTarget(int flags, @NotNull String message, @NotNull PreferenceStore store) {
    boolean hasElements = (flags & ARRAY_FLAG) != 0;
    boolean hasKeys = (flags & KEY_FLAG) != 0;
    boolean hasValues = (flags & VALUE_FLAG) != 0;
    if (!hasElements && !hasKeys && !hasValues) {
      Dialogs.showInformationMessage("No objects to open");
      return null;
    }
    ElementsChooserDialog dialog = new ElementsChooserDialog(message, hasElements, hasKeys, hasValues, store);
    // findHandle runs with the action title, and the choice is then read from selectedTarget,
    // which only accept assigns.
    dialog.findHandle((containedObjectsTitle));
    return dialog.selectedTarget;
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    SessionPanel sessionPanel = context.require(MenuKeys.tabbedPane);
    Database info = sessionPanel.getInfo();
    Heap heap = info.requireMemPart();
    // A nonzero instance opens directly; 0 falls back to the filter selection, which require then
    // expects to be present.
    int selectedInstance = ContextQueries.getFrameCount(context);
    if (selectedInstance != 0) {
      openContainerElements(context, heap, selectedInstance, sessionPanel);
    } else {
      Describable describable = context.require(MenuKeys.filter);
      Describable containerSelection = describable;
      MemPartMarker marker = heap.newMarker();
      // The filter writes the objects it matches into a fresh marker, and that marker is the set
      // of containers to open.
      containerSelection.applyTo(marker);
      if (marker.isEmpty()) {
        Dialogs.showInformationMessage("No objects are selected");
      } else {
        int flags = collectFlags(marker);
        if (flags == NONE) {
          Dialogs.showInformationMessage(
              "Nothing to open: the selection contains no reference arrays, collections or maps");
        } else {
          ContainerElements elements;
          // When a map bit was seen, the chooser is shown once for the whole selection. Otherwise
          // NOT_A_MAP is used, which collectElements honours only for arrays and layouts without
          // an entry cursor.
          if ((flags & (MAP_FLAG | MAP_CHUNK_FLAG)) != 0) {
            elements = chooseTarget(flags, "The selection contains maps. Choose the map elements to open:", this.heap);
          } else {
            elements = ContainerElements.NOT_A_MAP;
          }
          if (elements != null) {
            MemPartMarker target = heap.newMarker();
            BitIterator iterator = marker.iterator();
            // Each selected container adds its elements to the one shared target marker.
            while (iterator.advance()) {
              collectElements(heap, target, iterator.current(), elements);
            }
            if (target.isEmpty()) {
              Dialogs.showInformationMessage(
                  "Nothing to open: all selected containers are empty or contain only null elements");
            } else {
                FocusSnapshot.focus(context);
                // stripElementsPrefix collapses repeated "Elements of " prefixes, which stack when
                // the filter's own title already begins with that phrase.
                sessionPanel.getTabs().attachTab(
                    stripElementsPrefix("Elements of " + describable.getTitle()),
                    new MemoryView(
                        sessionPanel.getSession(),
                        info,
                        target,
                        stripElementsPrefix("Elements of " + describable.getDescription())
                    )
                );
            }
          }
        }
      }
    }
  }

  public static void openContainerElements(
      @NotNull ActionContext context,
      @NotNull Heap heap,
      int instance,
      @NotNull SessionPanel sessionPanel) {
    // requireNonZero makes a NONE classification an error, so callers pass only instances that
    // objectFlags accepts. MAP_FLAG is tested before MAP_CHUNK_FLAG; the two branches differ only
    // in the prompt text.
    int flags = Preconditions.requireNonZero(objectFlags(heap, instance));
    ContainerElements elements;
    PreferenceStore store = sessionPanel.getSession().getRegistry();
    if ((flags & MAP_FLAG) != 0) {
      elements = chooseTarget(flags, "Choose the map elements to open:", store);
    } else if ((flags & MAP_CHUNK_FLAG) != 0) {
      elements = chooseTarget(flags, "Choose the map chunk elements to open:", store);
    } else {
      elements = ContainerElements.NOT_A_MAP;
    }
    if (elements != null) {
      // A non-null array is rejected here, with its own message, when its size is 0 or its length
      // is 0 or less, before any element is collected.
      if (heap.isArray(instance) && !heap.isNull(instance)) {
        if (heap.sizeOf(instance) == 0L) {
          Dialogs.showInformationMessage("Nothing to open: the selected array is empty");
          return;
        }
        int length = heap.lengthOf(instance);
        // Elements are read from slots 1 to length, so an array of length 0 has nothing to open.
        if (length <= 0) {
          Dialogs.showInformationMessage("Nothing to open: the selected array does not refer to any objects");
          return;
        }
      }
      MemPartMarker selection = heap.newMarker();
      collectElements(heap, selection, instance, elements);
      // An empty result gets a different message when the database is a Portable Heap Dump.
      if (selection.isEmpty()) {
        if (heap.getDatabase().isPhd()) {
          Dialogs.showInformationMessage("Container element enumeration is not supported for a Portable Heap Dump");
        } else {
          Dialogs.showInformationMessage("Nothing to open: the selected container is empty or contains only null elements");
        }
      } else {
        // The tab title is the element label, " of " and the object description, for example "Keys
        // of " followed by it; the view description puts the class descriptor before the object
        // description.
        String describedObject = heap.describeObject(instance);
          FocusSnapshot.focus(context);
          sessionPanel.getTabs().attachTab(
              elements.label + " of " + describedObject,
              new MemoryView(
                  sessionPanel.getSession(),
                  sessionPanel.getInfo(),
                  selection,
                  elements.label + " of " + heap.classOf(instance).getDescriptor() + " " + describedObject
              )
          );
      }
    }
  }

  /**
   * Adds the requested elements of one container to the marker. Arrays contribute their element
   * slots 1 to length. A ListAdapter without references adds nothing. Layouts with no entry cursor add
   * every iterated index whatever elements says. NOT_A_MAP matches no entry branch, so entry
   * cursors add nothing for it.
   */
  private static void collectElements(
      @NotNull Heap heap,
      @NotNull MemPartMarker marker,
      int instance,
      @NotNull ContainerElements elements) {
    if (heap.isArray(instance) && !heap.isNull(instance)) {
      int length = heap.lengthOf(instance);
      for (int i = 1; i <= length; i++) {
        marker.add(heap.elementAt(instance, i));
      }
    } else {
      CollectionAdapter layout = heap.classOf(instance).getLayout();
      if (layout == null) return;
      EntryCursor entryCursor;
      if (layout instanceof ListAdapter) {
        // A ListAdapter is only walked when the instance has references, matching the
        // referenceCount test in objectFlags.
        if (heap.referenceCount(instance) == 0) return;
        entryCursor = ((ListAdapter) layout).entryCursor(heap, instance);
      } else if (layout instanceof EntryProvider) {
        entryCursor = ((EntryProvider) layout).entryCursor(heap, instance);
      } else {
        IntCursor cursor = layout.iterate(heap, instance);
        while (cursor.advance()) {
          marker.add(cursor.index());
        }
        return;
      }
      // Each entry adds objects according to the chosen target; KEYS_AND_VALUES adds two objects
      // per entry.
      while (entryCursor.advance()) {
        if (elements == ContainerElements.KEYS) {
          marker.add(entryCursor.key());
        } else if (elements == ContainerElements.VALUES) {
          marker.add(entryCursor.value());
        } else if (elements == ContainerElements.KEYS_AND_VALUES) {
          marker.add(entryCursor.key());
          marker.add(entryCursor.value());
        } else if (elements == ContainerElements.ENTRIES) {
          marker.add(entryCursor.entry());
        }
      }
    }
  }

  /**
   * Removes leading duplicates of "Elements of " one at a time until a single copy remains.
   * "Elements of Elements of Elements of X" becomes "Elements of Elements of X" and then "Elements
   * of X". Titles without a doubled prefix come back unchanged.
   */
  private static String stripElementsPrefix(String title) {
    String prefix = "Elements of ";
    String doublePrefix = prefix + prefix;
    while (title.startsWith(doublePrefix)) {
      title = title.substring(prefix.length());
    }
    return title;
  }


  /**
   * Popup that lists only the targets the flags allow; accept stores the chosen row in
   * selectedTarget.
   */
  private static final class ElementsChooserDialog extends PopupContent {

    @NotNull
    private final ActionGroup<ContainerElements> targetTable;

    @Nullable
    public ContainerElements selectedTarget;

    public ElementsChooserDialog(
        @NotNull String message,
        boolean hasElements,
        boolean hasKeys,
        boolean hasValues,
        @NotNull PreferenceStore store) {
      super();
      GridBuilder ui = new GridBuilder();
      ui.addRowText(message).setSpacing(5);
      // Rows come in this order: keys, values, keys and values, entries. KEYS_AND_VALUES appears
      // only when both keys and values exist, and ENTRIES is offered when the ARRAY_FLAG bit was
      // set.
      final ContainerElements[] targets = ArrayUtil.removeNulls(new ContainerElements[]{
          hasKeys ? ContainerElements.KEYS : null,
          hasValues ? ContainerElements.VALUES : null,
          hasKeys && hasValues ? ContainerElements.KEYS_AND_VALUES : null,
          hasElements ? ContainerElements.ENTRIES : null
      });
      targetTable = new TreeTableBuilder<ContainerElements>().setSource(new AbstractListModel<ContainerElements>(new ContainerElements[0]) {
        @Override
        @NotNull
        protected ContainerElements[] elements() {
          return targets;
        }
      }).addColumn(new TreeColumn<ContainerElements>("Target",
          Enum::compareTo,
          new ElementBuilder<ContainerElements>() {

            @Override
            protected void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends ContainerElements> context) {
              addLabel(context.value.label);
            }
          }
      )).setFilters((noop) -> {accept();return true;}).setSelectable(false).setBundle(store, "open-collection-elements").build();
      targetTable.getTreeHeader().setVisible(false);
      ui.addFilledRow(new TableScrollPane(targetTable) {
        @Override
        public Dimension getPreferredSize() {
          // The height fits every row: row height times the number of targets, plus top and bottom
          // insets. For example, 3 rows of 20 pixels with 1-pixel insets give 62; the width is
          // fixed at 500.
          Insets borderInsets = getInsets();
          return new Dimension(
              500,
              (targetTable.getRowHeight()) * targets.length + borderInsets.bottom + borderInsets.top
          );
        }
      });
      setFocusComponent(targetTable);
      getOkAction().setName("Open");
      add(ui.createPanel(), BorderLayout.CENTER);
    }

    @Override
    public void accept() {
      // With no row selected, accept throws SnapshotException("Select target") and leaves
      // selectedTarget unchanged. Otherwise the result is set to OK and then the target is stored.
      ContainerElements item = targetTable.getSelectedValue();
      if (item == null) {
        throw new SnapshotException("Select target");
      }
      setResult(RESULT_OK);
      this.selectedTarget = item;
    }
  }
}
