/*
 * Builds the memory profiling page for one snapshot as a list of toggle buttons, each added with a
 * lambda that builds its view, plus a summary header. The main constructor adds Telemetry first.
 * It adds a Classes view only when the snapshot has no memory part. When a heap exists, it adds
 * object explorer, dominator and inspection views, then the summary and the grouping views. The
 * marker, a set of object indices, is shared by every heap view and by the context menu. The
 * select mode picks which button starts selected, and the summary figures come from the heap's
 * SizeCalculator and its strong-reachable marker.
 */
package com.alvero.ui;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.actions.HelpAction;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.PreferenceStore;
import com.alvero.rx.ObservableUtils;
import com.alvero.agent.session.AgentSession;
import com.alvero.snapshot.Database;
import com.alvero.allocation.CachedTypeRef;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.Module;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.allocation.SizeCalculator;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.ae.tabs.MergedPathsTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.GenerationsTab;
import com.alvero.ae.tabs.AgeDistributionView;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.ClassStaticsTab;
import com.alvero.ae.tabs.GcRootPathsTab;
import com.alvero.ae.tabs.IncomingReferencesTab;
import com.alvero.ae.tabs.ClassListTab;
import com.alvero.ae.tabs.HierarchyTab;
import com.alvero.ae.tabs.ReachabilityTab;
import com.alvero.ae.tabs.ClassLoadersTab;
import com.alvero.ae.tabs.QuickInfoTab;
import com.alvero.ae.tabs.ObjectExplorerTab;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.ae.comparison.ClassLoaderPanel;
import com.alvero.ae.ae.comparison.ClassGrouping;
import com.alvero.ae.ae.comparison.GenerationsPanel;
import com.alvero.ae.ae.comparison.ModulePanel;
import com.alvero.ae.ae.comparison.ObjectAgeView;
import com.alvero.ae.ae.comparison.ReachabilityPanel;
import com.alvero.ae.ae.comparison.ShallowSizePanel;
import com.alvero.ae.retention.graph.RetainedObjectsPanel;
import com.alvero.roots.view.OutgoingRefsExplorer;
import com.alvero.ae.statistics.ClassStatisticsPanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.aq.c.updater.DbUpdater;
import com.alvero.ui.tabs.TabHost;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.DividerPanel;
import com.alvero.ae.widget.TextPanel;
import com.alvero.ae.widget.ToggleButton;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MemoryView extends TabPanel {
  @NotNull
  public static final String TITLE = "Memory";

  @NotNull
  public static final CostCategory DEFAULT_GROUPING = CostCategory.ALLOCATIONS;

  /**
   * Selection mode used to control initial view
   */
  public enum SelectMode {
    /**
     * Reference explorer view is selected
     */
    SELECT_REF_EXPLORER,
    /**
     * Classes view (of any sort) is selected
     */
    SELECT_CLASSES,
    /**
     * Telemetry view should be opened
     */
    SELECT_TELEMETRY
  }

  /** SelectMode under the name the opening actions use. */
  public static final class InitialSelection {
    /**
     * These aliases refer to the same enum instances as SelectMode, so comparisons with == match
     * whichever name a caller uses.
     */
    public static final SelectMode SELECT_REF_EXPLORER = SelectMode.SELECT_REF_EXPLORER;
    public static final SelectMode SELECT_CLASSES = SelectMode.SELECT_CLASSES;
    public static final SelectMode SELECT_TELEMETRY = SelectMode.SELECT_TELEMETRY;
  }

  @NotNull
  private final ServiceComponent snapshot;

  @NotNull
  private final Database snapshotInfo;

  /**
   * This value is taken from the database's live controller and may be null; it is passed
   * unchanged to the Classes statistics panel.
   */
  @Nullable2
  private final AgentSession heapInfo;

  /**
   * The initial selection is derived from the marker's contents by selectMode, so callers only
   * supply the objects and a caption.
   */
  public MemoryView(@NotNull final ServiceComponent settings, @NotNull final Database snapshotInfo, @NotNull final MemPartMarker marker, @NotNull final String tabCaption) {
    this(settings, snapshotInfo, marker, null, tabCaption, null, selectMode(marker));
  }

  /**
   * A caller that already knows the retained size passes it here, and addSummary then uses it
   * instead of recomputing it; it must be positive.
   */
  public MemoryView(@NotNull final ServiceComponent settings, @NotNull final Database snapshotInfo, @NotNull final MemPartMarker marker, @Nullable2 final Long retainedSize, @NotNull final String tabCaption) {
    this(settings, snapshotInfo, marker, retainedSize, tabCaption, null, selectMode(marker));
  }

  /**
   * The marker may be null here, but if the snapshot has a heap the constructor later requires a
   * non-null marker and fails without one.
   */
  public MemoryView(@NotNull final ServiceComponent settings, @NotNull final Database snapshotInfo, @Nullable2 final MemPartMarker marker, @NotNull final String tabCaption, @NotNull final SelectMode selectMode) {
    this(settings, snapshotInfo, marker, null, tabCaption, null, selectMode);
  }

  public MemoryView(
      @NotNull final ServiceComponent settings,
      @NotNull final Database snapshotInfo,
      @Nullable2 final MemPartMarker marker,
      @Nullable2 final Long retainedSize,
      @NotNull final String tabCaption,
      @Nullable2 final DbUpdater cleaner,
      @NotNull final SelectMode selectMode) {
    super();
    this.snapshot = settings;
    this.snapshotInfo = snapshotInfo;
    this.heapInfo = snapshotInfo.getLiveController();

    bindValue(DEFAULT_GROUPING);

    ActionDispatcher.register(this);
    getTabPainter().setTitle("Memory profiling");

    final IconSet icons = settings.getIcons();

    // Telemetry is added and selected first; the explorer or class selection made further down can
    // then replace it as the selected button.
    addTelemetrySection();

    // The Classes view appears only for snapshots without a memory part; its panel is built from
    // the database source and also receives the live controller and the cleaner.
    if (!snapshotInfo.hasMemPart()) {
      addTab(
        ToggleButton.create().setText("Classes").applyStyle(icons.classes),
        () -> ObservableUtils.createFromSource(snapshotInfo, snapshots -> new ClassStatisticsPanel(settings, snapshots, heapInfo, cleaner))
      );
    }

    final Heap heap = snapshotInfo.getMemPart();
    if (heap != null) {
      // Every heap view below is built over the marker, so with a heap a null marker is rejected
      // at this point.
      Preconditions2.requireNonNull(marker);

      final ToggleButton explorer = ToggleButton.create().setText("Object explorer").applyStyle(icons.objectExplorer);
      // The object explorer is shown alongside side tabs for GC root paths, allocation call tree,
      // ages, hierarchy, incoming references and quick info.
      addTab(explorer, () -> {
        final OutgoingRefsExplorer explorerPanel = new OutgoingRefsExplorer(settings, heap, marker);
        final JComponent objectsPanel = new AnalysisTabs(
          explorerPanel, Arrays.asList(
          new GcRootPathsTab(settings, heap),
          AllocationCallTreeTab.create(settings, MemoryView.this.snapshotInfo),
          new AgeDistributionView(settings, MemoryView.this.snapshotInfo),
          new HierarchyTab(settings, heap, marker),
          new IncomingReferencesTab(settings, heap),
          new QuickInfoTab(settings)
        ), settings.getPreferences()
        ).getComponent();
        return objectsPanel;
      });
      if (selectMode == SelectMode.SELECT_REF_EXPLORER) {
        getTabModel().getNavigator().setSelected(explorer);
      }

      // Dominator and inspection views are skipped when the marker is strictly unreachable,
      // presumably because retained sizes do not apply to such objects.
      if (!marker.isStrictlyUnreachable()) {
        addTab(
          ToggleButton.create().setText("Dominators \u2013 Biggest objects").applyStyle(icons.dominators),
          () -> {
            final RetainedObjectsPanel panel = new RetainedObjectsPanel(settings, heap, marker);
            final JComponent objectsPanel = new AnalysisTabs(
              panel, Arrays.asList(
              new GcRootPathsTab(settings, heap),
              AllocationCallTreeTab.create(settings, snapshotInfo),
              new AgeDistributionView(settings, snapshotInfo),
              new HierarchyTab(settings, heap, marker),
              new IncomingReferencesTab(settings, heap),
              new QuickInfoTab(settings)
            ), settings.getPreferences()
            ).getComponent();
            return objectsPanel;
          }
        );
        addTab(
          ToggleButton.create().setText("Inspections").applyStyle(icons.inspections),
          () -> new InspectionPanel2(settings, snapshotInfo, marker, false)
        );
      }
    }

    // The summary header and the category views need a heap; without one only an explanatory text
    // tab is added under the category heading.
    if (heap != null) {
      addSummary(marker, retainedSize, tabCaption);
      addGroupingViews(heap, marker, selectMode);
    }
    
    if (heap == null) {
      showUnavailable();
    }

    selectFirst();
  }

  private void addTelemetrySection() {
    IconSet icons = snapshot.getIcons();
    ToggleButton button = ToggleButton.create().setText("Telemetry").applyStyle(icons.telemetry);
    // The telemetry panel is filtered to records whose tag list contains "memory".
    addTab(button, () -> TelemetryPanel.create(snapshot, snapshotInfo, false).filter(record -> record.getTagList().contains("memory")));
    setSelected(button);
  }

  private void addSummary(@NotNull final MemPartMarker marker, @Nullable2 final Long retainedSize, @NotNull final String tabCaption) {
    final Heap heap = snapshotInfo.requireMemPart();

    final RowPanel textBuilder = new RowPanel();
    textBuilder.addTextLines(tabCaption);

    final ActionButton helpButton = HelpAction.createHelpButton(ActionKind.JavaTopics.REACHABILITY, snapshot.getIcons().helpIcon, "Group objects by reachability scope");
    // When the marker is full, the help button goes on the caption row; for a filtered marker it
    // goes at the end of the reachability row.
    final boolean hasRight = !marker.isFull(); // => filtered view => place reachability help at the right
    if (!hasRight) {
      textBuilder.addSpacer(DpiScale.GAP);
      textBuilder.addComponent(helpButton);
    }
    textBuilder.endRow();

    // shallow/retained sizes
    final SizeCalculator calculator = heap.getSizeCalculator();
    final int objCount = marker.getCardinality();
    final long shallowSize = calculator.sizeOf(marker);
    final long retainedSize2;
    // A caller-supplied retained size skips the sizeOfSelection computation; otherwise the
    // retained size of the whole selection is computed.
    if (retainedSize != null) {
      retainedSize2 = retainedSize;
      Preconditions2.requirePositive(retainedSize2);
    } else {
      retainedSize2 = calculator.sizeOfSelection(marker);
    }
    textBuilder.addTextLines("Objects: " + TimeLabels.formatCount(objCount) + " / shallow size: " + TimeLabels.formatSize(shallowSize) + " / retained size: " + TimeLabels.formatSize(retainedSize2));
    textBuilder.addSpacer(DpiScale.GAP);

    // reachable object marker
    final MemPartMarker reachability;
    // A full marker uses the heap's strong-reachable set as is. A partial marker is copied before
    // intersecting, so the caller's marker is not changed.
    if (marker.isFull()) {
      reachability = heap.getStrongReachable();
    } else {
      reachability = marker.copy();
      reachability.intersect(heap.getStrongReachable());
    }
    final int reachCount = reachability.getCardinality();
    // Example: for a marker of 10 objects of which 7 are strong reachable, reachCount is 7, so the
    // else branch shows "among them: 7 (70%)" plus the size shares.
    if (reachCount == objCount) {
      textBuilder.addTextLines("All the objects are strong reachable");
      if (hasRight) {
        textBuilder.addSpacer(DpiScale.GAP);
        textBuilder.addComponent(helpButton);
      }
    } else {
      if (reachCount != 0) {
        final long reachShallowSize = calculator.sizeOf(reachability);
        final long reachRetainedSize = calculator.sizeOfSelection(reachability);

        // reachable objects button
        textBuilder.addComponent(new ActionButton("Strong reachable", "Open the strong reachable objects in new tab", event -> {
          // The action context is resolved from the header panel to reach the enclosing tab host,
          // which then opens the new tab.
          final ActionContext context = new ActionContext(textBuilder);
          final TabHost tabs = context.require(MenuKeys.TABS);
          FocusSnapshot.focus(context);
          tabs.getTabPane().openTab(ReachabilityLevel.STRONG.label, new MemoryView(snapshot, snapshotInfo, reachability, reachRetainedSize, ReachabilityLevel.STRONG.description));
        }));
        // Every percentage is relative to the full marker's figure: count, shallow size and
        // retained size respectively.
        textBuilder.addTextLines(" among them: " + TimeLabels.formatCount(reachCount) + " (" + TimeLabels.formatPercent(reachCount, objCount, false) + ")" + " / shallow size: " + TimeLabels.formatSize(reachShallowSize) + " (" + TimeLabels.formatPercent(reachShallowSize, shallowSize, false) + ")"
          + " / retained size: " + TimeLabels.formatSize(reachRetainedSize)  + " (" + TimeLabels.formatPercent(reachRetainedSize, retainedSize2, false) + ")");
        if (hasRight) {
          textBuilder.addSpacer(DpiScale.GAP);
          textBuilder.addComponent(helpButton);
        }
      } else {
        textBuilder.addTextLines("None is strong reachable");
        if (hasRight) {
          textBuilder.addSpacer(DpiScale.GAP);
          textBuilder.addComponent(helpButton);
        }
      }
    }

    final GridBuilder lines = new GridBuilder();
    lines.cell(textBuilder).weightX(1);
    // The whole header is one grid cell with weight 1, so it stretches horizontally, surrounded by
    // a one-unit scaled empty border.
    lines.setBorder(BorderFactory.createEmptyBorder(DpiScale.scale(1.0), DpiScale.scale(1.0), DpiScale.scale(1.0), DpiScale.scale(1.0)));
    final JPanel toolsPanel = new JPanel(new GridBagLayout());
    lines.applyTo(toolsPanel);
    setContent(toolsPanel);
  }

  /**
   * Adds a divider and an "Objects by category" heading to the side list; both the grouping views
   * and the unavailable message follow this heading.
   */
  private void addCategoryHeader() {
    final CollapsibleList list = getTabModel();
    list.addSection(new DividerPanel());

    final TextPanel panel = new TextPanel();
    panel.setText("Objects by category");
    list.addSection(panel);
  }

  private void showUnavailable() {
    addCategoryHeader();
    addTextTab("Objects are available only in\nmemory snapshots.");
  }

  private void addGroupingViews(@NotNull final Heap heap, @NotNull final MemPartMarker marker, @NotNull final SelectMode selectMode) {
    // The grouping views assume at least one object in the marker.
    Preconditions2.requireFalse(marker.isEmpty());

    // context menu marker
    addCategoryHeader();
    // The marker is bound under the MARKER key, so context-menu actions in this view operate on
    // the same object set.
    ActionContexts.bind(this, MenuKeys.MARKER, () -> marker);

    final IconSet icons = snapshot.getIcons();
    final PreferenceStore preferences = snapshot.getPreferences();

    // The first pass adds the "Class" view and the second adds "Class and package". The isClass
    // flag is passed to ClassGrouping and is also returned by its hasReferences override.
    for (final boolean isClass : new boolean[]{false, true}) {
      final ToggleButton button = ToggleButton.create().setText(isClass ? "Class and package" : "Class").applyStyle(isClass ? icons.classAndPackage : icons.classes);
      addTab(button, () -> {
        ClassGrouping comparisonPanel = new ClassGrouping(snapshot, snapshotInfo, marker, isClass) {
          @Override
          protected boolean hasReferences() {
            return isClass;
          }
        };
        final List<ViewTab> columns = Arrays.asList(
          new MergedPathsTab(snapshot, heap),
          new ObjectExplorerTab(snapshot, heap),
          GenerationsTab.create(snapshot, heap),
          new ReachabilityTab(snapshot, heap),
          null,
          ClassLoadersTab.of(snapshot, snapshotInfo),
          AllocationCallTreeTab.create(snapshot, snapshotInfo),
          new AgeDistributionView(snapshot, snapshotInfo),
          ClassStaticsTab.of(snapshot, heap),
          new HierarchyTab(snapshot, heap, marker),
          new QuickInfoTab(snapshot)
        );
        return new AnalysisTabs(comparisonPanel, columns, preferences).getComponent();
      });
      // SELECT_CLASSES selects the plain "Class" button, not the "Class and package" one.
      if (!isClass && selectMode == SelectMode.SELECT_CLASSES) {
        getTabModel().getNavigator().setSelected(button);
      }
    }

    addTab(ToggleButton.create().setText("Class loader").applyStyle(icons.classLoader), () -> {
      final ClassLoaderPanel comparison = new ClassLoaderPanel(snapshot, snapshotInfo, marker);
      final List<ViewTab> columns = Arrays.asList(new ClassListTab(snapshot, snapshotInfo, false) {
        @Override
        public void populate(MemPartMarker selection, HashSet<CachedTypeRef> types, ClassGrouping base) {
          // The class list is filled only for a full marker. For a selection, it takes the first
          // selected index and its loader, records that loader as the class object, and collects
          // the type of every class whose loader index matches. Example: if the first selected
          // index has loader 3, only classes with loader index 3 are listed.
          if (!marker.isFull()) return;

          final int index = selection.first();
          final int loader = heap.getLoaderIndex(index);
          base.classObject = heap.getLoader(loader);

          final int[] roots = heap.getClassIds();
          for (int root : roots) {
            final int rootLoader = heap.getLoaderIndex(root);
            if (loader == rootLoader) {
              types.add(heap.classAt(root).getTypeRef());
            }
          }
        }
      },
        new ObjectExplorerTab(snapshot, heap),
        new GcRootPathsTab(snapshot, heap, "Paths from GC roots", "Paths from GC Roots to loader selected in the upper table"),
        new MergedPathsTab(snapshot, heap),
        GenerationsTab.create(snapshot, heap),
        new ReachabilityTab(snapshot, heap),
        AllocationCallTreeTab.create(snapshot, snapshotInfo),
        new AgeDistributionView(snapshot, snapshotInfo),
        new HierarchyTab(snapshot, heap, marker) {
          @Guarded
          @Override
          public boolean isApplicable(@NotNull final ActionContext context) {
            // This check must run on the event thread.
            Preconditions2.assertOnEventThread();
            final HeapClass c = context.get(MenuKeys.HEAP_CLASS);
            return c != null && c.getClassIndex() != 0;
          }

          @NotNull
          @Override
          public String getEmptyMessage() {
            return "Select a non-system class loader in the upper table";
          }
        },
        new QuickInfoTab(snapshot)
      );
      return new AnalysisTabs(comparison, columns, preferences).getComponent();
    });

    // The Generation, Reachability, Shallow size and Object ages views each pair their own
    // grouping panel over the marker with a side-tab list.
    addTab(ToggleButton.create().setText("Generation").applyStyle(icons.generation), () -> {
      final GenerationsPanel panel = new GenerationsPanel(snapshot, heap, marker);
      final List<ViewTab> columns = Arrays.asList(
        ClassListTab.forClasses(snapshot, snapshotInfo),
        ClassListTab.forPackages(snapshot, snapshotInfo),
        new ObjectExplorerTab(snapshot, heap),
        new MergedPathsTab(snapshot, heap),
        null,
        ClassLoadersTab.of(snapshot, snapshotInfo),
        AllocationCallTreeTab.create(snapshot, snapshotInfo),
        new AgeDistributionView(snapshot, snapshotInfo),
        new QuickInfoTab(snapshot)
      );
      return new AnalysisTabs(panel, columns, preferences).getComponent();
    });

    addTab(ToggleButton.create().setText("Reachability").applyStyle(icons.reachability), () -> {
      final ReachabilityPanel reachabilityPanel = new ReachabilityPanel(snapshot, heap, marker);
      final List<ViewTab> columns = Arrays.asList(
        ClassListTab.forClasses(snapshot, snapshotInfo),
        ClassListTab.forPackages(snapshot, snapshotInfo),
        new ObjectExplorerTab(snapshot, heap),
        new MergedPathsTab(snapshot, heap),
        ClassLoadersTab.of(snapshot, snapshotInfo),
        AllocationCallTreeTab.create(snapshot, snapshotInfo),
        new AgeDistributionView(snapshot, snapshotInfo),
        new QuickInfoTab(snapshot)
      );
      final AnalysisTabs panel = new AnalysisTabs(reachabilityPanel, columns, preferences);
      return panel.getComponent();
    });

    addTab(ToggleButton.create().setText("Shallow size").applyStyle(icons.shallowSize), () -> {
      final ShallowSizePanel sizePanel = new ShallowSizePanel(snapshot, heap, marker);
      final List<ViewTab> columns = Arrays.asList(
        ClassListTab.forClasses(snapshot, snapshotInfo),
        ClassListTab.forPackages(snapshot, snapshotInfo),
        new ObjectExplorerTab(snapshot, heap),
        AllocationCallTreeTab.create(snapshot, snapshotInfo),
        new ReachabilityTab(snapshot, heap),
        new AgeDistributionView(snapshot, snapshotInfo),
        new QuickInfoTab(snapshot)
      );
      final AnalysisTabs panel = new AnalysisTabs(sizePanel, columns, preferences);
      return panel.getComponent();
    });

    addTab(ToggleButton.create().setText("Object ages").applyStyle(icons.objectAges), () -> {
      final ObjectAgeView agePanel = new ObjectAgeView(snapshot, snapshotInfo, marker);
      final List<ViewTab> columns = Arrays.asList(
        ClassListTab.forClasses(snapshot, snapshotInfo),
        ClassListTab.forPackages(snapshot, snapshotInfo),
        new ObjectExplorerTab(snapshot, heap),
        new MergedPathsTab(snapshot, heap),
        null,
        ClassLoadersTab.of(snapshot, snapshotInfo),
        AllocationCallTreeTab.create(snapshot, snapshotInfo),
        new QuickInfoTab(snapshot)
      );
      return new AnalysisTabs(agePanel, columns, preferences).getComponent();
    });
  }

  @NotNull
  private static SelectMode selectMode(@Nullable2 final MemPartMarker marker) {
    // Example: a null marker selects telemetry, and one object selects the explorer. Objects of
    // String and String select the explorer, while String then Integer returns SELECT_CLASSES as
    // soon as the owner changes.
    if (marker == null) {
      return SelectMode.SELECT_TELEMETRY;
    }
    if (marker.getCardinality() == 1) {
      return SelectMode.SELECT_REF_EXPLORER;
    }

    ClassName lastClass = null;

    final Heap heap = marker.getMemPart();
    final BitIterator itr = marker.iterator();
    // Each object's owner class is compared with the first owner seen. An empty marker never
    // enters the loop and falls through to the explorer.
    while (itr.advance()) {
      final int ref = itr.current();
      final ClassName clazz = heap.objectAt(ref).getOwner();
      if (lastClass == null) {
        lastClass = clazz;
      } else if (!lastClass.equals(clazz)){
        return SelectMode.SELECT_CLASSES;
      }
    }

    return SelectMode.SELECT_REF_EXPLORER;
  }

  /**
   * Builds a module grouping view over the marker, with a class list, explorer, merged paths,
   * generations, allocation tree, ages and quick info side tabs.
   */
  private JComponent createSectionPanel(final MemPartMarker marker, final Heap heap, final PreferenceStore preferences) {

    ModulePanel modulePanel = new ModulePanel(snapshot, snapshotInfo, marker);
    List<ViewTab> columns = Arrays.asList(
      new ClassListTab(snapshot, snapshotInfo, false) {
        @Override
        public void populate(MemPartMarker selection, HashSet<CachedTypeRef> types, ClassGrouping base) {
          // For a full marker, it takes the module of the first selected index, stores it as the
          // owner object, and collects the type of every class id in that same module.
          if (!marker.isFull()) return;

          final int index = selection.first();
          final Module module = heap.getModule(index);
          base.ownerObject = module;

          final int[] roots = heap.getClassIds();
          for (int root : roots) {
            if (module.equals(heap.getModule(root))) {
              types.add(heap.classAt(root).getTypeRef());
            }
          }
        }
      },
      new ObjectExplorerTab(snapshot, heap),
      new MergedPathsTab(snapshot, heap),
      GenerationsTab.create(snapshot, heap),
      AllocationCallTreeTab.create(snapshot, snapshotInfo),
      new AgeDistributionView(snapshot, snapshotInfo),
      new QuickInfoTab(snapshot));
    AnalysisTabs rootPanel = new AnalysisTabs(modulePanel, columns, preferences);
    return rootPanel.getComponent();
  }
}
