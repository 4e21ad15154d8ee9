/*
 * Builds the memory-profiling tab view for one snapshot and an optional set of heap object ids.
 * The constructor adds a Telemetry tab as the default, a Classes tab for snapshots that are not
 * offline, and, when the snapshot has a heap, an object explorer, then dominator and inspection
 * tabs for a non-empty set, a summary strip and the "Objects by category" grouping tabs; without a
 * heap it shows a message instead. Each tab's component is handed to addTab as a lambda capturing
 * the session, snapshot, heap and id set. chooseSelectionTarget picks the starting tab from how
 * many objects and classes the set holds.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.app.Session;
import com.alvero.client.AgentClient;
import com.alvero.concurrent.TaskExecutor;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.lang.RequiresEdt;
import com.alvero.lifecycle.ViewRegistry;
import com.alvero.reactive.ObservableViews;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.heap.ClassDescriptor;
import com.alvero.appcontext.ClassLoaderGraph;
import com.alvero.snapshot.heap.ClassLoaderInfo;
import com.alvero.snapshot.heap.ClassType;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.Namespace;
import com.alvero.snapshot.heap.ReachabilityScope;
import com.alvero.appcontext.SizeCalculator;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.data.Bindings;
import com.alvero.ui.data.Keys;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ui.details.ArraysView;
import com.alvero.ui.details.CallStacksView;
import com.alvero.ui.details.ClassTreeView;
import com.alvero.ak.dominators.DominatorsView;
import com.alvero.ui.details.DuplicatesView;
import com.alvero.ui.details.FieldsView;
import com.alvero.ui.details.GroupTypeTabsPanel;
import com.alvero.ui.details.InstanceCountsView;
import com.alvero.ui.details.LoadersView;
import com.alvero.ak.overview.MergedPathsView;
import com.alvero.ui.details.ObjectsView;
import com.alvero.ui.details.PathsView;
import com.alvero.ak.overview.QuickInfoView;
import com.alvero.ui.details.SplitView;
import com.alvero.ui.details.StringsView;
import com.alvero.ui.heapviews.dominators.DominatorsPanel;
import com.alvero.ae.heapviews.OutgoingReferencesExplorer;
import com.alvero.ae.ae.retained.ClassGrouping;
import com.alvero.ui.heapviews.retained.ClassLoaderGrouping;
import com.alvero.ui.heapviews.retained.DomainGrouping;
import com.alvero.ae.ae.retained.GenerationsPanel;
import com.alvero.ui.heapviews.retained.ObjectAgesPanel;
import com.alvero.ui.heapviews.retained.ObjectDetailsPanel;
import com.alvero.ae.ae.retained.ShallowSizePanel;
import com.alvero.ae.ae.retained.WebAppGrouping;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ui.memory.ClassesPanel;
import com.alvero.ui.memory.Formats;
import com.alvero.ui.memory.collector.ProfileCollector;
import com.alvero.ui.tabs.TabInfo;
import com.alvero.ui.tabs.TabLabel;
import com.alvero.ui.tabs.TabList;
import com.alvero.ui.tabs.TabSeparator;
import com.alvero.ak.allocation.TelemetryView;
import com.alvero.ui.view.ViewContext;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MemoryProfilingView extends ProfilingTabView {
  @NotNull
  public static final String TYPE_NAME = "Memory";

  /**
   * Installed by every constructor through setMode before any tab is added.
   */
  @NotNull
  public static final ProfilingMode DEFAULT_MODE = ProfilingMode.ALLOCATIONS;

  @NotNull
  private final Session session;
  @NotNull
  private final DatabaseTable snapshot;
  /**
   * Taken from the snapshot at construction and may be null; it is only passed on to the
   * ClassesPanel factory.
   */
  @Nullable
  private final AgentClient memoryReader;

  /**
   * Which tab the constructor selects: the object explorer, the single-class "Class" grouping tab,
   * or none beyond the Telemetry default.
   */
  public enum SelectionTarget {
    SELECT_REF_EXPLORER,
    SELECT_CLASSES,
    SELECT_TELEMETRY
  }

  /**
   * Delegates with no retained size and no collector, letting chooseSelectionTarget derive the
   * starting tab from the id set.
   */
  public MemoryProfilingView(@NotNull Session session, @NotNull DatabaseTable snapshot, @NotNull IdSet idSet, @NotNull String title) {
    this(session, snapshot, idSet, null, title, null, chooseSelectionTarget(idSet));
  }

  public MemoryProfilingView(@NotNull Session session, @NotNull DatabaseTable snapshot, @NotNull IdSet idSet,
                             @Nullable Long retainedSize,
                             @NotNull String title) {
    this(session, snapshot, idSet, retainedSize, title, null, chooseSelectionTarget(idSet));
  }

  /**
   * Here the caller fixes the starting tab, and idSet may be null; a null set is only accepted
   * when the snapshot has no heap, because the heap branch asserts the set is non-null.
   */
  public MemoryProfilingView(@NotNull Session session,
                             @NotNull DatabaseTable snapshot,
                             @Nullable IdSet idSet,
                             @NotNull String title,
                             @NotNull SelectionTarget selectionTarget) {
    this(session, snapshot, idSet, null, title, null, selectionTarget);
  }

  /**
   * Full constructor: a non-null retainedSize replaces the size computed from the set in the
   * summary, and profileCollector is only used by the Classes tab.
   */
  public MemoryProfilingView(@NotNull Session session, @NotNull DatabaseTable snapshot, @Nullable IdSet idSet,
                             @Nullable Long retainedSize,
                             @NotNull String title, @Nullable ProfileCollector profileCollector,
                             @NotNull SelectionTarget selectionTarget) {
    super();
    this.session = session;
    this.snapshot = snapshot;
    memoryReader = snapshot.getAgentClient();

    setMode(DEFAULT_MODE);
    ViewRegistry.register(this);

    getHeader().setTitle("Memory profiling");

    ProfilingSettings settings = session.getSettings();

    addTelemetryTab();

    // The Classes tab is skipped for offline snapshots; its panel is created through
    // ObservableViews over the snapshot's objects.
    if (!snapshot.isOffline()) {
      addTab(TabInfo.create().withTitle("Classes").withIcon(settings.classesIcon),
               () -> ObservableViews.create(snapshot, objects -> new ClassesPanel(session, objects, memoryReader, profileCollector)));
    }

    // findHeap returns null for snapshots without a heap; every object-related tab below depends
    // on it, so this value chooses between the object tabs and the unavailable message.
    HeapMemory memPart = snapshot.findHeap();

    if (memPart != null) {
      Checks.assertNotNull(idSet);

      TabInfo explorerTab = TabInfo.create()
        .withTitle("Object explorer")
        .withIcon(settings.objectExplorerIcon);
      // The explorer shows outgoing references of the id set at the top and a shared list of
      // detail views (paths, call stacks, allocations, objects, fields, quick info) below, all run
      // on the session executor.
      addTab(explorerTab,
               () -> new SplitView(new OutgoingReferencesExplorer(session, memPart, idSet),
                                    Arrays.asList(
                                      new PathsView(session, memPart),
                                      CallStacksView.create(session, snapshot),
                                      new AllocationsView(session, snapshot),
                                      new ObjectsView(session, memPart, idSet),
                                      new FieldsView(session, memPart),
                                      new QuickInfoView(session)),
                                    session.getExecutor()).getComponent());
      // Only selected for SELECT_REF_EXPLORER; otherwise the tab selection stays as set by
      // addTelemetryTab or, later, by addObjectTabs.
      if (selectionTarget == SelectionTarget.SELECT_REF_EXPLORER) {
        getTabs().getSelection().select(explorerTab);
      }

      // Dominators and Inspections are added only for a non-empty set, while the explorer above is
      // added even for an empty one.
      if (!idSet.isEmpty()) {
        addTab(TabInfo.create()
                         .withTitle("Dominators – Biggest objects")
                         .withIcon(settings.dominatorsIcon),
                 () -> new SplitView(new DominatorsPanel(session, memPart, idSet),
                                      Arrays.asList(
                                        new PathsView(session, memPart),
                                        CallStacksView.create(session, snapshot),
                                        new AllocationsView(session, snapshot),
                                        new ObjectsView(session, memPart, idSet),
                                        new FieldsView(session, memPart),
                                        new QuickInfoView(session)),
                                      session.getExecutor()).getComponent());
        addTab(TabInfo.create()
                         .withTitle("Inspections")
                         .withIcon(settings.inspectionsIcon),
                 () -> new InspectionPanel(session, snapshot, idSet, false));
      }
    }

    // Summary and category tabs come after the explorer, dominator and inspection tabs, so they
    // appear below them in the tab list.
    if (memPart != null) {
      addSummary(idSet, retainedSize, title);
      addObjectTabs(memPart, idSet, selectionTarget);
    }
    if (memPart == null) {
      showUnavailableMessage();
    }

    // Called last, after every tab and the summary have been added.
    finishSetup();
  }

  /**
   * Telemetry is added first and made the default tab; its counters are filtered to those whose
   * tag list contains "memory".
   */
  private void addTelemetryTab() {
    ProfilingSettings settings = session.getSettings();
    TabInfo telemetryTab = TabInfo.create()
      .withTitle("Telemetry")
      .withIcon(settings.telemetryIcon);
    addTab(telemetryTab,
             () -> TelemetryView.create(session, snapshot, false).filter(counterDefinitionRecordProto -> counterDefinitionRecordProto.getTagList().contains("memory")));
    setDefaultTab(telemetryTab);
  }

  /**
   * Called only when findHeap returned a heap, which is why getHeap is used here. The summary is a
   * small-styled tooltip with the title on one line and counts on the next, for example "Objects:
   * 3 / shallow size: ... / retained size: ...", wrapped in a grid panel with a border of one
   * scaled unit on each side.
   */
  private void addSummary(@NotNull IdSet idSet,
                          @Nullable Long retainedSize,
                          @NotNull String title) {
    HeapMemory memPart = snapshot.getHeap();

    int widthPx = Scale.scale(1.0);

    Tooltip tooltip = new Tooltip();

    tooltip.append(title);

    HelpAction.createHelpItem(MenuIcons.ProfilingIcons.REACHABILITY_SCOPES, session.getSettings().helpIcon, "Group objects by reachability scope");
    boolean filtered = !idSet.isComplete();
    tooltip.newLine();

    SizeCalculator size = memPart.getSizeCalculator();
    int objCount = idSet.size();
    // Shallow size is the sum over the set; retained size is the caller's value when given,
    // otherwise computed by sizeOfSet for the whole set.
    long shallowSize = size.totalSize(idSet);
    long retSize;
    if (retainedSize != null) {
      retSize = retainedSize.longValue();
      Checks.assertNonNegative(retSize);
    } else {
      retSize = size.sizeOfSet(idSet);
    }
    tooltip.append("Objects: " + Formats.formatCount(objCount) + " / shallow size: " + Formats.formatSize(shallowSize) + " / retained size: " +
                                  Formats.formatSize(retSize));
    tooltip.setStyle(Scale.SMALL);

    GridBuilder gridBuilder = new GridBuilder();
    gridBuilder.add(tooltip).setWeightX(1);
    gridBuilder.setBorder(BorderFactory.createEmptyBorder(widthPx, widthPx, widthPx, widthPx));

    JPanel infoPanel = new JPanel(new GridBagLayout());
    gridBuilder.buildInto(infoPanel);
    setSummary(infoPanel);
  }

  /**
   * Appends a separator and a plain "Objects by category" label to the tab list; the tabs added
   * after it appear under that heading.
   */
  private void addCategoriesPanel() {
    TabList tabbedPane = getTabs();
    tabbedPane.addItem(new TabSeparator());
    TabLabel p = new TabLabel();
    p.setText("Objects by category");
    tabbedPane.addItem(p);
  }

  /**
   * Used for heap-less snapshots: the heading is still added, followed by a message instead of any
   * category tabs.
   */
  private void showUnavailableMessage() {
    addCategoriesPanel();
    showMessage("Objects are available only in\nmemory snapshots.");
  }

  /**
   * Adds the grouping tabs under the category heading. The id set must be valid, and it is bound
   * under Keys.OBJECT_SET on this view so the grouping views can look it up. Each tab pairs a
   * grouping panel for the set with a list of detail views run on the session executor.
   */
  private void addObjectTabs(@NotNull HeapMemory heapMemory,
                             @NotNull IdSet idSet, @NotNull SelectionTarget selectionTarget) {
    Checks.assertTrue(idSet.isValid());

    addCategoriesPanel();
    Bindings.bind(this, Keys.OBJECT_SET, () -> idSet);

    ProfilingSettings settings = session.getSettings();

    TaskExecutor executor = session.getExecutor();

    // Two passes build the "Class" tab (false) and the "Class and namespace" tab (true); the loop
    // variable is final so the lambda and the anonymous ClassGrouping can capture it, and
    // includesInbound returns the same flag.
    for (final boolean multiClass : new boolean[]{false, true}) {
      TabInfo tab = TabInfo.create()
        .withTitle(multiClass ? "Class and namespace" : "Class")
        .withIcon(multiClass ? settings.classAndNamespaceIcon : settings.classesIcon);
      addTab(tab,
               () -> new SplitView(new ClassGrouping(session, snapshot, idSet, multiClass) {
                                      @Override
                                      protected boolean includesInbound() {
                                        return multiClass;
                                      }
                                    },
                                    Arrays.asList(
                                      new DominatorsView(session, heapMemory),
                                      new MergedPathsView(session, heapMemory),
                                      DuplicatesView.create(session, heapMemory),
                                      null,
                                      new InstanceCountsView(session, snapshot),
                                      ClassTreeView.create(session, snapshot),
                                      StringsView.create(session, snapshot),
                                      CallStacksView.create(session, snapshot),
                                      new AllocationsView(session, snapshot),
                                      ArraysView.create(session, heapMemory),
                                      new ObjectsView(session, heapMemory, idSet),
                                      new QuickInfoView(session)),
                                    executor).getComponent());
      // Only the plain "Class" tab is selected for SELECT_CLASSES, never the namespace variant.
      if (!multiClass && selectionTarget == SelectionTarget.SELECT_CLASSES) {
        getTabs().getSelection().select(tab);
      }
    }

    addTab(TabInfo.create()
                     .withTitle("Domain and module")
                     .withIcon(settings.domainIcon),
             () -> new SplitView(new DomainGrouping(session, snapshot, idSet),
                                  Arrays.asList(
                                    new GroupTypeTabsPanel(session, snapshot, false) {
                                      @Override
                                      public void collectClasses(IdSet objects, HashSet<ClassDescriptor> s,
                                                                 ClassGrouping mode) {
                                        // When the id set is not complete, nothing is collected.
                                        // Otherwise the namespace of the first selected object is
                                        // stored on the grouping and every heap class in that same
                                        // namespace is added; with objects from namespace N, each
                                        // class whose namespace equals N lands in s.
                                        if (!idSet.isComplete()) return;

                                        int objectId = objects.first();
                                        Namespace selectedNamespace = heapMemory.getNamespace(objectId);
                                        mode.namespaceNode = selectedNamespace;

                                        for (int classId : heapMemory.getClassIds()) {
                                          if (selectedNamespace.equals(heapMemory.getNamespace(classId))) {
                                            s.add(heapMemory.getClassEntry(classId).getClassType());
                                          }
                                        }
                                      }
                                    },
                                    new MergedPathsView(session, heapMemory),
                                    new DominatorsView(session, heapMemory),
                                    DuplicatesView.create(session, heapMemory),
                                    CallStacksView.create(session, snapshot),
                                    new AllocationsView(session, snapshot),
                                    new QuickInfoView(session)),
                                  executor).getComponent());

    // The Web application tab exists only while ClassLoaderGraph.DEBUG is set.
    if (ClassLoaderGraph.DEBUG) {
    addTab(TabInfo.create().withTitle("Web application").withIcon(settings.webApplicationIcon),
               () -> {

                 // With no web applications the tab shows a message panel, yet it still binds
                 // WebAppGrouping's grouping choices to that panel under Keys.GROUPING_CHOICES.
                 if (!heapMemory.hasWebApplications()) {
                   JPanel menuPanel = UiFactory.createMessagePanel("No web application found");
                   Bindings.bind(menuPanel, Keys.GROUPING_CHOICES, () -> WebAppGrouping.WEB_APP_GROUP_CHOICES);
                   return menuPanel;
                 }

                 return new SplitView(new WebAppGrouping(session, snapshot, idSet),
                                        Arrays.asList(
                                          GroupTypeTabsPanel.createList(session, snapshot),
                                          GroupTypeTabsPanel.createTree(session, snapshot),
                                          new MergedPathsView(session, heapMemory),
                                          ClassTreeView.create(session, snapshot),
                                          DuplicatesView.create(session, heapMemory),
                                          new LoadersView(session, heapMemory),
                                          CallStacksView.create(session, snapshot),
                                          new AllocationsView(session, snapshot),
                                          new QuickInfoView(session)),
                                        executor).getComponent();
               });
    }

    // Generation, Shallow size and Object ages each group the same id set in their own panel with
    // a similar set of detail views.
    addTab(TabInfo.create()
                     .withTitle("Generation")
                     .withIcon(settings.generationIcon),
             () -> new SplitView(new GenerationsPanel(session, heapMemory, idSet),
                                  Arrays.asList(
                                    GroupTypeTabsPanel.createList(session, snapshot),
                                    GroupTypeTabsPanel.createTree(session, snapshot),
                                    new MergedPathsView(session, heapMemory),
                                    new DominatorsView(session, heapMemory),
                                    new InstanceCountsView(session, snapshot),
                                    ClassTreeView.create(session, snapshot),
                                    StringsView.create(session, snapshot),
                                    CallStacksView.create(session, snapshot),
                                    new AllocationsView(session, snapshot),
                                    new QuickInfoView(session)),
                                  executor).getComponent());

    addTab(TabInfo.create()
                     .withTitle("Shallow size")
                     .withIcon(settings.shallowSizeIcon),
             () -> new SplitView(new ShallowSizePanel(session, heapMemory, idSet),
                                  Arrays.asList(
                                    GroupTypeTabsPanel.createList(session, snapshot),
                                    GroupTypeTabsPanel.createTree(session, snapshot),
                                    new MergedPathsView(session, heapMemory),
                                    CallStacksView.create(session, snapshot),
                                    null,
                                    new AllocationsView(session, snapshot),
                                    new QuickInfoView(session)),
                                  executor).getComponent());

    addTab(TabInfo.create()
                     .withTitle("Object ages")
                     .withIcon(settings.objectAgesIcon),
             () -> new SplitView(new ObjectAgesPanel(session, snapshot, idSet),
                                  Arrays.asList(
                                    GroupTypeTabsPanel.createList(session, snapshot),
                                    GroupTypeTabsPanel.createTree(session, snapshot),
                                    new MergedPathsView(session, heapMemory),
                                    new DominatorsView(session, heapMemory),
                                    new InstanceCountsView(session, snapshot),
                                    ClassTreeView.create(session, snapshot),
                                    StringsView.create(session, snapshot),
                                    CallStacksView.create(session, snapshot),
                                    new QuickInfoView(session)),
                                  executor).getComponent());
  }

  /**
   * Rules, in order: a null set gives SELECT_TELEMETRY; exactly one object gives
   * SELECT_REF_EXPLORER; otherwise the class of each object is compared with the first one's and
   * the first mismatch gives SELECT_CLASSES. For classes A, A, B the third object differs and the
   * result is SELECT_CLASSES; if all objects share one class, or the set is empty and the loop
   * never runs, the result is SELECT_REF_EXPLORER.
   */
  @NotNull
  private static SelectionTarget chooseSelectionTarget(@Nullable IdSet idSet) {

    if (idSet == null) return SelectionTarget.SELECT_TELEMETRY;

    if (idSet.size() == 1) {
      return SelectionTarget.SELECT_REF_EXPLORER;
    }

    HeapMemory memPart = idSet.getMemPart();
    ClassType singleClass = null;
    IdIterator iterator = idSet.objectIterator();
    while (iterator.hasNext()) {
      int objectId = iterator.next();
      ClassType aClass = memPart.getObjectEntry(objectId).getClassType();
      if (singleClass == null) {
        singleClass = aClass;
      } else {
        if (!singleClass.equals(aClass)) {
          return SelectionTarget.SELECT_CLASSES;
        }
      }
    }

    return SelectionTarget.SELECT_REF_EXPLORER;
  }

  /**
   * Builds an object-details grouping for the set with list, tree, merged paths, dominators, class
   * tree, strings, call stacks, allocations and quick info views.
   */
  private JComponent createDetailsTab(HeapMemory heapMemory, IdSet idSet, TaskExecutor executor) {
    return new SplitView(new ObjectDetailsPanel(session, heapMemory, idSet),
                         Arrays.asList(
                           GroupTypeTabsPanel.createList(session, snapshot),
                           GroupTypeTabsPanel.createTree(session, snapshot),
                           new MergedPathsView(session, heapMemory),
                           new DominatorsView(session, heapMemory),
                           ClassTreeView.create(session, snapshot),
                           StringsView.create(session, snapshot),
                           CallStacksView.create(session, snapshot),
                           new AllocationsView(session, snapshot),
                           new QuickInfoView(session)),
                         executor).getComponent();
  }

  /**
   * Groups the set by class loader. Its class collector works like the namespace one: on a
   * complete set it stores the first object's loader on the grouping and adds every class with the
   * same loader index.
   */
  private JComponent createPathsTab(IdSet idSet, HeapMemory heapMemory, TaskExecutor executor) {
    return new SplitView(new ClassLoaderGrouping(session, snapshot, idSet),
                         Arrays.asList(
                           new GroupTypeTabsPanel(session, snapshot, false) {
                             @Override
                             public void collectClasses(IdSet objects, HashSet<ClassDescriptor> s, ClassGrouping modeSwitcher) {
                               if (!idSet.isComplete()) return;

                               int objectId = objects.first();
                               int namespaceId = heapMemory.getLoaderIndex(objectId);
                               modeSwitcher.classObject = heapMemory.getLoader(namespaceId);
                               for (int id : heapMemory.getClassIds()) {
                                 if (namespaceId == heapMemory.getLoaderIndex(id)) {
                                   s.add(heapMemory.getClassEntry(id).getClassType());
                                 }
                               }
                             }
                           },
                           new MergedPathsView(session, heapMemory),
                           new PathsView(session, heapMemory, "Paths from GC roots", "Paths from GC Roots to loader selected in the upper table"),
                           new DominatorsView(session, heapMemory),
                           StringsView.create(session, snapshot),
                           DuplicatesView.create(session, heapMemory),
                           new LoadersView(session, heapMemory),
                           CallStacksView.create(session, snapshot),
                           new AllocationsView(session, snapshot),
                           new ObjectsView(session, heapMemory, idSet) {
                             @Override
                             @RequiresEdt
                             public boolean isApplicable(@NotNull ActionContext context) {
                               Checks.assertEventThread();

                               ClassLoaderInfo loader = context.getData(Keys.CLASS_LOADER);
                               return loader != null && loader.getId() != 0;
                             }

                             @Override
                             public @NotNull String getNotApplicableMessage() {
                               return "Select a non-system class loader in the upper table";
                             }
                           },
                           new QuickInfoView(session)),
                         executor).getComponent();
  }

  /**
   * Runs the context actions built from the tooltip, then opens a new memory view for the same
   * snapshot, set and retained size, titled and keyed with the STRONG reachability scope. The
   * context must provide Keys.VIEW_CONTEXT.
   */
  private void reopenInNewView(Tooltip tooltip, IdSet idSet,
                               long retainedSize, ActionEvent e) {
    ActionContext c = new ActionContext(tooltip);
    ViewContext viewContext = c.getRequired(Keys.VIEW_CONTEXT);
    ContextActions.perform(c);

    viewContext.getOpener()
      .open(
      ReachabilityScope.STRONG.id,
      new MemoryProfilingView(session, snapshot, idSet, retainedSize, ReachabilityScope.STRONG.title));
  }

}
