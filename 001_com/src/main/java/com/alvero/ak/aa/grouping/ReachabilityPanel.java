/*
 * Splits a set of heap objects into four groups by the reachability level the heap reports for
 * each one, and shows one table row per group with its object count and measured sizes. The first
 * time the inner model is asked for root elements, it walks the object set once and marks each
 * object in the marker for its level. It then wraps each group in an ObjectSample whose conn field
 * holds it. The comparator, renderer and inspection recover the group through getScopeOf. A
 * preference flag decides whether groups with no objects stay listed, and a check box for the flag
 * is added only when hasEmptyScope is already set as the constructor checks it.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ui.Position;
import com.alvero.ui.SelectionInspector;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.overview.ObjectListView;
import com.alvero.util2.Checks;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReachabilityPanel extends JPanel implements ObjectListView<ObjectSample> {
  public static final boolean ENABLED = true;

  @NotNull
  private final ConfigFlag showEmptyScopes;

  @NotNull
  private final HeapSnapshot heap;

  @NotNull
  private final DataView<ObjectSample> objectList;

  @NotNull
  private final HeapMarker objects;

  @NotNull
  private final SelectionInspector<ObjectSample> selectionAction;

  public ReachabilityPanel(@NotNull final AppComponent2 context, @NotNull final HeapSnapshot heap, @NotNull final HeapMarker objects) {
    super(new GridBagLayout());

    final PreferenceStore registry = context.getRegistry();
    // Defaults to true, so empty groups are listed until the flag is turned off; its value is kept
    // in the preference store.
    showEmptyScopes = new ConfigFlag(registry, "reachability-scope.show-empty", true);

    this.heap = heap;
    this.objects = objects;

    // Kept in a local so the constructor can read hasEmptyScope after the view is built.
    final ScopeListModel scopeListModel = new ScopeListModel();
    objectList = new ViewBuilder<ObjectSample>().
      setModel(scopeListModel).
      setEmptyText("No objects to show").
      setTitle("Reachability scope").
      asFlatList().
      setRootVisible(false).
      persistIn(registry, "reachability").
      build();

    add(new TableScrollPane(objectList), new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Position.CENTER, Fill.BOTH));
    // The check box appears only if an empty group was recorded by this point. Toggling it updates
    // the flag and refreshes the list, so the row predicate runs again with the new value.
    if (scopeListModel.hasEmptyScope) {
      add(CheckBoxBinder.bind(ComponentUtils.createCheckBox("Show empty scopes{e}"), showEmptyScopes, selected -> {
        objectList.refresh();
      }), new GridConstraints(0, 1, 1, 1, 0.0d, 0.0d, Position.WEST, Fill.NONE, new Insets(3, 5, 3, 0)));
    }

    FileChooserHelper.installPopupMenu(objectList, MenuFactory.createSelectionMenu(context, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

    // inspection actions

    selectionAction = new SelectionInspector<ObjectSample>(objectList) {
      @Override
      protected Inspection createInspection(@NotNull final ObjectSample selection) {
        final ScopeGroup group = getScopeOf(selection);

        if (group.objects.isEmpty()) {
          return null;
        } else {
          return new Inspection() {
            @Override
            public String getTitle() {
              return group.kind.title;
            }

            @Override
            public String getDescription() {
              return group.kind.description;
            }

            @Override
            public void markObjects(@NotNull final HeapMarker marker) {
              marker.markAll(group.objects);
            }
          };
        }
      }
    };

    // init component context

    ComponentContextFactory.register(this, PropertyKeys.GROUPING_OPTIONS, this::groupingOptions);
    ComponentContextFactory.register(this, PropertyKeys.SELECTION_INSPECTION, this::getSelectionAction);
    ComponentContextFactory.register(this, PropertyKeys.OBJECTS, this::getObjects);
  }

  @Override
  @NotNull
  public JComponent asComponent() {
    return this;
  }

  @Override
  @NotNull
  public DataView<ObjectSample> getObjectList() {
    return objectList;
  }


  /**
   * Sort model whose root rows are the four reachability groups, built lazily and cached.
   */
  private final class ScopeListModel extends SampleSortModel {
    // set while the rows are built; decides whether the "show empty scopes" check box is offered
    boolean hasEmptyScope;

    private ObjectSample[] groups;

    public ScopeListModel() {
      // With the flag on, every group passes; with it off, groups whose marker is empty are
      // rejected.
      super(object -> {
        if (showEmptyScopes.isEnabled()) {
          return true;
        } else {
          final ScopeGroup group = getScopeOf(object);
          return !group.objects.isEmpty();
        }
      });

      // The measure and measureSet results over the whole set become the totals the size columns
      // draw each row against.
      final ObjectSetSizer retainer = heap.getRetainer();
      final int objectCount = objects.size();
      final long shallowSize = retainer.measure(objects);
      final long retainedSize = retainer.measureSet(objects);

      final ObjectCountColumn ObjectsColumn = new ObjectCountColumn();
      ObjectsColumn.setCount(objectCount);

      final ShallowSizeColumn shallowColumn = new ShallowSizeColumn();
      shallowColumn.setSize(shallowSize);

      final RetainedSizeColumn retainedColumn = new RetainedSizeColumn();
      retainedColumn.setSize(retainedSize);

      // Sorting this column follows the order of the levels, not the text shown.
      addColumn(new Column<ObjectSample>("Description", new DescriptionComparator(), new ScopeDetailsRenderer()));
      addSortColumn(new Column<ObjectSample>("Objects", new ObjectCountComparator(), ObjectsColumn, "Number of objects"));
      addColumn(new Column<ObjectSample>("Shallow Size", new ShallowSizeComparator(), shallowColumn, "Shallow size of objects (in bytes)"));
      addColumn(new Column<ObjectSample>("Retained Size", new RetainedSizeComparator(), retainedColumn, "Retained size of objects (in bytes)"));
    }

    /**
     * Runs once, then returns the cached array. A single pass marks each object in exactly one of
     * four markers by its reported level; any other level stops at Checks.fail.
     */
    @NotNull
    protected ObjectSample[] buildGroups() {
      if (groups == null) {
        final HeapMarker strong = heap.newMarkSet();
        final HeapMarker weak = heap.newMarkSet();
        final HeapMarker finalizer = heap.newMarkSet();
        final HeapMarker deadWeak = heap.newMarkSet();

        final BitMarkerIterator iterator = objects.iterator();
        while (iterator.next()) {
          final int object = iterator.current();
          switch (heap.getReachability(object)) {
            case STRONG:
              strong.mark(object);
              break;
            case WEAK_OR_SOFT:
              weak.mark(object);
              break;
            case FINALIZER:
              finalizer.mark(object);
              break;
            case UNREACHABLE:
              deadWeak.mark(object);
              break;
            default:
              Checks.fail();
          }
        }

        // All four groups are always added, even empty ones, which is why the empty-scope filter
        // and check box are needed. Their order is STRONG, WEAK_OR_SOFT, FINALIZER, UNREACHABLE.
        final ArrayList<ScopeGroup> groups = new ArrayList<>();
        groups.add(new ScopeGroup(ReachabilityLevel.STRONG, strong));
        groups.add(new ScopeGroup(ReachabilityLevel.WEAK_OR_SOFT, weak));
        groups.add(new ScopeGroup(ReachabilityLevel.FINALIZER, finalizer));
        groups.add(new ScopeGroup(ReachabilityLevel.UNREACHABLE, deadWeak));

        final SampleBuilder builder = new SampleBuilder<ObjectSample>();

        for (final ScopeGroup group : groups) {
          builder.add(() -> {
            final HeapMarker objects = group.objects;

            final int objectCount = objects.size();
            // This is set as a side effect when a group's supplier runs, and it is never reset.
            if (objectCount == 0) {
              hasEmptyScope = true;
            }

            final ObjectSetSizer retainer = heap.getRetainer();

            return new ObjectSample(
              group, objectCount, retainer.measure(objects), retainer.measureSet(objects), Integer.MIN_VALUE, Long.MIN_VALUE);
          });
        }

        this.groups = ObjectSample.toArray(builder.build());
      }
      return groups;
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
      return buildGroups();
    }
  }


  /**
   * The case labels in buildGroups show ReachabilityLevel is an enum, so compareTo here orders
   * rows by declaration order.
   */
  private static final class DescriptionComparator extends SampleComparator {
    @Override
    public int compareSamples(final ObjectSample sample1, final ObjectSample sample2) {
      final ScopeGroup group1 = (ScopeGroup) sample1.conn;
      final ScopeGroup group2 = (ScopeGroup) sample2.conn;

      return group1.kind.compareTo(group2.kind);
    }
  }


  /**
   * Draws the level's icon, a small gap and its description. A row whose conn is not a ScopeGroup
   * is left blank.
   */
  private static final class ScopeDetailsRenderer extends ColumnHtmlRenderer<ObjectSample> {
    @Override
    protected final void appendDetails(@NotNull final CellState<? extends ObjectSample> state) {
      final ObjectSample sample = state.value;
      if (sample.conn instanceof ScopeGroup) {
        final ReachabilityLevel kind = getScopeOf(sample).kind;

        append(kind.icon);
        append(Dimens.SMALL_GAP);
        appendText(kind.description);
      }
    }
  }


  private static final class ScopeGroup {
    @NotNull
    final ReachabilityLevel kind;

    @NotNull
    final HeapMarker objects;

    public ScopeGroup(@NotNull final ReachabilityLevel kind, @NotNull final HeapMarker objects) {
      this.kind = kind;
      this.objects = objects;
    }
  }


  // actions

  @NotNull
  private List<ActionInfo> groupingOptions() {
    return List.<ActionInfo>of(new ActionInfo(ActionKind.Group.REACHABILITY_SCOPE, "Group objects by reachability scope"));
  }

  /**
   * Delegates to the single inspector built in the constructor, which follows the current
   * selection.
   */
  @Nullable
  private Inspection getSelectionAction() {
    return selectionAction.getSelectedInspection();
  }

  @NotNull
  private HeapMarker getObjects() {
    return objects;
  }

  /**
   * Assumes conn is a ScopeGroup, as it is for every sample from buildGroups; any other value
   * makes the cast throw ClassCastException.
   */
  @NotNull
  private static ScopeGroup getScopeOf(@NotNull final ObjectSample sample) {
    final ScopeGroup group = (ScopeGroup) sample.conn;

    return group;
  }
}
