/*
 * Builds the memory profiling view, a toolbar panel whose button bar holds one entry per tab, each
 * registered with a lambda that builds that tab's component. The constructor reads the session and
 * decides which tabs exist. A live agent gets basic call-tree and flame-graph views. A heap
 * snapshot gets an objects summary, object grouping tabs and, when allocations were recorded,
 * allocation analysis tabs. A session with neither gets a message and fallback allocation tabs.
 * Agent listeners are attached in addNotify and detached in removeNotify, and on events they
 * refresh the header's status and controls. The strong-reachable button in the summary opens a
 * nested instance of this panel.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.actions.MenuFactory;
import com.alvero.control.AgentClient;
import com.alvero.control.AgentStatus;
import com.alvero.control.AgentStatusListener;
import com.alvero.client.ControllerState;
import com.alvero.di.AppComponent2;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.Database;
import com.alvero.alloc.AllocationMetrics;
import com.alvero.alloc.CachedHashBase;
import com.alvero.graph.alloc.ClassLoaderFlags;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.graph.alloc.SimpleName;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.registry.PreferenceStore;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.rx.Disposables;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ViewHost;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.ak.alloc.HotSpotsModel;
import com.alvero.ak.alloc.MethodListModel;
import com.alvero.ak.alloc.ObjectAllocationPanel;
import com.alvero.ak.allocation.AllocationCallTree;
import com.alvero.ak.allocation.ClassStatsPanel;
import com.alvero.ak.allocation.MemoryTab;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.allocation.settings.Options;
import com.alvero.ak.allocation2.AllocationFlameGraphView;
import com.alvero.ui.calltree.CallTreeView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ak.aa.dominator.RetainedObjectsPanel;
import com.alvero.ak.dominators.OutgoingRefsView;
import com.alvero.ak.aa.grouping.AbstractClassGrouping;
import com.alvero.ui.memory.grouping.ClassLoaderGrouping;
import com.alvero.ak.aa.grouping.GenerationsPanel;
import com.alvero.ak.aa.grouping.ObjectDistributionPanel;
import com.alvero.ui.memory.grouping.ObjectFilter;
import com.alvero.ak.aa.grouping.ReachabilityPanel;
import com.alvero.ui.memory.grouping.ReferrersGrouping;
import com.alvero.ui.memory.grouping.WebAppPanel;
import com.alvero.ak.overview.AgesView;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ak.overview.BackTracesView;
import com.alvero.ak.overview.CalleesView;
import com.alvero.ak.overview.ClassAllocationsView;
import com.alvero.ak.overview.ClassHierarchyView;
import com.alvero.ak.overview.ClassListView;
import com.alvero.ak.overview.ClassLoadersView;
import com.alvero.ak.overview.ClassStaticsView;
import com.alvero.ak.overview.GcRootPathsView;
import com.alvero.ak.overview.GenerationsView;
import com.alvero.ak.overview.IncomingReferencesView;
import com.alvero.ak.overview.MergedPathsView;
import com.alvero.ak.overview.ObjectExplorerView;
import com.alvero.ak.overview.QuickInfoView;
import com.alvero.ak.overview.ReachabilityView;
import com.alvero.ak.overview.ThreadStateView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.overview.WebApplicationsView;
import com.alvero.ak.toggle.EmptyStatus;
import com.alvero.ak.toggle.StatusLabel;
import com.alvero.ak.toggle.StatusPanel;
import com.alvero.ak.toggle.TabBuilder;
import com.alvero.ak.toggle.TabWindow;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the app component, the session and the session's optional live agent for the panel's
 * lifetime; every tab factory below closes over these fields.
 */
public final class MemoryProfilingPanel extends ToolbarPanel {
  /**
   * Measure kind passed to the allocation call trees, hot spots, method list, callee, thread-state
   * and back-trace views, and shown first by the constructor.
   */
  @NotNull
  public static final MeasureKind ALLOCATED_OBJECTS_MODE = MeasureKind.ALLOCATED_OBJECTS;
  /**
   * Empty-state text used by the allocation call trees and hot-spot views when no allocating
   * method was recorded.
   */
  @NotNull
  public static final String NO_METHODS_MESSAGE = "There are no methods recorded where objects were created";
  /**
   * Empty-state text for the method list, whose rows are filtered by a pattern, so an empty result
   * may come from the filter rather than from missing data.
   */
  @NotNull
  public static final String NO_MATCHING_METHODS_MESSAGE = "There are no methods, matching the specified pattern, where objects were created";
  @NotNull
  private final AppComponent2 snapshot;
  @NotNull
  private final Database session;
  /**
   * Null when the session has no live agent; the constructor then builds snapshot tabs instead of
   * live views, and addNotify/removeNotify skip listener registration.
   */
  @Nullable
  private final AgentClient agent;
  /**
   * Kept as a field so addNotify and removeNotify pass the same instance; removing a fresh
   * instance would leave the registered one attached to the agent.
   */
  @NotNull
  private final MemoryProfilingPanel.ControllerListener controllerListener = new MemoryProfilingPanel.ControllerListener();
  @NotNull
  private final MemoryProfilingPanel.AgentListener agentListener = new MemoryProfilingPanel.AgentListener();

  /**
   * Convenience form with no size hint, view settings or host; the tab to preselect is derived
   * from the marker's contents by selectionModeFor, which cannot return SELECT_TELEMETRY here
   * because the marker is non-null.
   */
  public MemoryProfilingPanel(@NotNull AppComponent2 snapshot, @NotNull Database session, @NotNull HeapMarker marker, @NotNull String subTitle) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (session == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (marker == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (subTitle == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this(snapshot, session, marker, null, subTitle, (ViewSettings)null, (ViewHost)null, selectionModeFor(marker));
  }

  /**
   * Same as the four-argument form but forwards sizeHint, which addObjectsSummary uses as the
   * retained size instead of measuring it; the strong-reachable button uses this form.
   */
  public MemoryProfilingPanel(@NotNull AppComponent2 snapshot, @NotNull Database session, @NotNull HeapMarker marker, @Nullable Long sizeHint, @NotNull String subTitle) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (session == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (marker == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (subTitle == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    this(snapshot, session, marker, sizeHint, subTitle, (ViewSettings)null, (ViewHost)null, selectionModeFor(marker));
  }

  /**
   * Lets the caller choose the preselected tab directly; the marker may be null here, so
   * selectionModeFor is not consulted.
   */
  public MemoryProfilingPanel(@NotNull AppComponent2 snapshot, @NotNull Database session, @Nullable HeapMarker marker, @NotNull String subTitle, @NotNull SelectionMode selectionMode) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (session == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (subTitle == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else if (selectionMode == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    this(snapshot, session, marker, null, subTitle, (ViewSettings)null, (ViewHost)null, selectionMode);
  }

  /**
   * Main constructor that every other constructor delegates to. viewSettings supplies the
   * basic-info note for live views. settings (a ViewHost) supplies Options for the live Classes
   * tab. Both must be non-null when the session has an agent.
   */
  public MemoryProfilingPanel(@NotNull AppComponent2 snapshot, @NotNull final Database session, @Nullable final HeapMarker marker, @Nullable Long sizeHint, @NotNull String subTitle, @Nullable ViewSettings viewSettings, @Nullable ViewHost settings, @NotNull SelectionMode selectionMode) {
    super();
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (session == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (subTitle == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    } else if (selectionMode == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    } else {
      this.snapshot = snapshot;
      this.session = session;
      // Read once; every later branch and both listener methods rely on this single value, so the
      // agent is fixed for the panel's lifetime.
      this.agent = session.getAgent();
      this.showContent(ALLOCATED_OBJECTS_MODE);
      UsageStatistics.recordEvent(this);
      this.getSplitPane().setDividerLocation(310);
      this.getHeader().setTitle("Memory profiling");
      // Every tab icon in this panel comes from this IconSet.
      final IconSet icons = snapshot.getThreadPool();
      // Registered before any other tab, and made current inside addTelemetryTab.
      this.addTelemetryTab();
      // The Classes statistics tab exists only for live sessions. Its Options come from the host
      // when one was given, otherwise they are null.
      if (!session.isSnapshot()) {
        TabBuilder tabConfig = TabBuilder.create().title("Classes").icon(icons.classes);
        this.registerButton(tabConfig, () -> {
          Options options = settings != null ? settings.getOptions() : null;
          return Disposables.create(session, (disposables) -> {
            return new ClassStatsPanel(snapshot, disposables, this.agent, options);
          });
        });
      }

      // Present only when the session carries heap data; the object explorer, dominators,
      // inspections and object grouping tabs all depend on it.
      final HeapSnapshot heap = session.getMemPart();
      if (heap != null) {
        // A heap requires a marker; Checks.fail is called otherwise, because the tab lambdas below
        // dereference marker.
        if (marker == null) {
          Checks.fail();
        }

        TabBuilder objectExplorerTab = TabBuilder.create().title("Object explorer").icon(icons.objectExplorer);
        this.registerButton(objectExplorerTab, () -> {
          // The upper view shows outgoing references from the marked objects. The provider list
          // supplies the lower detail views and is identical to the one the dominators tab uses.
          return (new TreeWrapperView(new OutgoingRefsView(snapshot, heap, marker), Arrays.asList(new ViewProvider[]{new GcRootPathsView(snapshot, heap), AllocationsView.create(snapshot, this.session), AgesView.create(snapshot, this.session), new ClassHierarchyView(snapshot, heap, marker), new IncomingReferencesView(snapshot, heap), new QuickInfoView(snapshot)}), snapshot.getRegistry())).getComponent();
        });
        // SELECT_REF_EXPLORER preselects this tab, for example when the marker holds a single
        // object or objects of only one class.
        if (selectionMode == SelectionMode.SELECT_REF_EXPLORER) {
          this.getButtonBar().getSelection().select(objectExplorerTab);
        }

        // Dominators and inspections are skipped when every marked object is unreachable.
        if (!marker.isAllUnreachable()) {
          TabBuilder dominatorsTab = TabBuilder.create().title("Dominators \u2013 Biggest objects").icon(icons.dominators);
          this.registerButton(dominatorsTab, () -> {
            return (new TreeWrapperView(new RetainedObjectsPanel(snapshot, heap, marker), Arrays.asList(new ViewProvider[]{new GcRootPathsView(snapshot, heap), AllocationsView.create(snapshot, this.session), AgesView.create(snapshot, this.session), new ClassHierarchyView(snapshot, heap, marker), new IncomingReferencesView(snapshot, heap), new QuickInfoView(snapshot)}), snapshot.getRegistry())).getComponent();
          });
          this.registerButton(TabBuilder.create().title("Inspections").icon(icons.inspections), () -> {
            return new InspectionPanel2(snapshot, session, marker, false);
          });
        }
      }

      // Preconditions checked before building the remaining tabs: a live agent needs both
      // viewSettings and settings, and a session without an agent needs a non-empty subTitle for
      // the summary line.
      if (this.agent != null) {
        if (viewSettings == null) {
          Checks.fail();
        }

        if (settings == null) {
          Checks.fail();
        }
      } else if (subTitle.isEmpty()) {
        Checks.fail();
      }

      // Three mutually exclusive layouts. A live agent gets a note plus basic call trees and a
      // flame graph. A heap snapshot gets the summary, object grouping tabs and allocation tabs.
      // Otherwise the panel shows a message and the fallback allocation tabs.
      if (this.agent != null) {
        this.addBasicInfoNote(viewSettings);
        this.addAllocationsMenu();
        this.registerButton(TabBuilder.create().title("Call tree \u2014 All threads merged").icon(icons.callTreeMerged), () -> {
          // The last argument selects the merged tree; the next tab passes false for the
          // per-thread tree.
          return new CallTreeView(this.snapshot, session, this.agent, true);
        });
        this.registerButton(TabBuilder.create().title("Call tree \u2014 By thread").icon(icons.callTreeByThread), () -> {
          return new CallTreeView(this.snapshot, session, this.agent, false);
        });
        this.registerButton(TabBuilder.create().title("Flame graph").icon(icons.flameGraph), () -> {
          return AllocationFlameGraphView.create(this.snapshot, this.session).getComponent();
        });
      } else if (heap != null) {
        this.addObjectsSummary(marker, sizeHint, subTitle);
        this.addClassesTabs(heap, marker, selectionMode);
        this.addAllocationTabs(marker);
      } else {
        this.showSnapshotOnlyMessage();
        this.addAllocationsFallback();
      }

      // Runs after every tab is registered, so it sees the full bar.
      this.selectFirst();
    }
  }

  /**
   * Builds the telemetry tab from MemoryTab and makes it the current button. SELECT_TELEMETRY
   * relies on this, because no other code selects a tab for that mode.
   */
  private void addTelemetryTab() {
    IconSet icons = this.snapshot.getThreadPool();
    TabBuilder tab = TabBuilder.create().title("Telemetry").icon(icons.telemetry);
    this.registerButton(tab, () -> {
      return (new MemoryTab(this.snapshot, this.session)).getPanel();
    });
    this.setCurrentButton(tab);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (this.agent != null) {
      this.agent.addControllerListener(this.controllerListener);
      this.agent.addListener(this.agentListener);
    }
    this.updateProfilingControls();
  }

  @Override
  public void removeNotify() {
    if (this.agent != null) {
      this.agent.removeControllerListener(this.controllerListener);
      this.agent.removeListener(this.agentListener);
    }

    super.removeNotify();
  }

  /**
   * Places the note asking for a snapshot in the detail area; used only for live-agent sessions.
   */
  private void addBasicInfoNote(@NotNull ViewSettings settings) {
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.setDetail(settings.createNote("These live views provide only basic information. To perform comprehensive analysis, capture memory snapshot:"));
    }
  }

  /**
   * Builds the detail-area report. The first line holds the subtitle. The second line holds counts
   * and sizes for the marked objects, followed by how many of them are strongly reachable.
   */
  private void addObjectsSummary(@NotNull HeapMarker marker, @Nullable Long sizeHint, @NotNull String subTitle) {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (subTitle == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      // Safe to require here because the constructor calls this method only in the branch where
      // the heap part is non-null.
      HeapSnapshot heapPart = this.session.requireMemPart();
      ReportBuilder report = new ReportBuilder();
      report.appendText(subTitle);
      ActionButton s = HelpAction.createHelpButton(ActionKind.Help.REACHABILITY_SCOPE, this.snapshot.getThreadPool().help, "Group objects by reachability scope");
      // For a whole-heap marker the help button goes on the first line right after the subtitle.
      // Otherwise each branch below appends it to the end of the reachability line instead.
      boolean needHelp = !marker.isWholeHeap();
      if (!needHelp) {
        report.appendGap(Dimens.GAP);
        report.appendButton(s);
      }

      report.newLine();
      ObjectSetSizer sizer = heapPart.getRetainer();
      int allCount = marker.size();
      // Shallow size is always measured; retained size is measured by measureSet only when no hint
      // was supplied.
      long overallShallowSize = sizer.measure(marker);
      long overallRetainedSize;
      // A supplied hint is taken as the retained size as-is and must be positive; Checks.fail is
      // called for zero or negative hints.
      if (sizeHint != null) {
        overallRetainedSize = sizeHint;
        if (overallRetainedSize <= 0L) {
          Checks.fail();
        }
      } else {
        overallRetainedSize = sizer.measureSet(marker);
      }

      report.appendText("Objects: " + ValueFormatter2.formatCount(allCount) + " / shallow size: " + ValueFormatter2.formatSizeAdaptive(overallShallowSize) + " / retained size: " + ValueFormatter2.formatSizeAdaptive(overallRetainedSize));
      report.appendGap(Dimens.GAP);
      HeapMarker strongReachableMarker;
      // The whole heap reuses the heap's own strong-reachable marker. A subset is copied first
      // because retainAll changes the marker it is called on, and the caller's marker must stay
      // intact.
      if (marker.isWholeHeap()) {
        strongReachableMarker = heapPart.getStrongReachable();
      } else {
        strongReachableMarker = marker.copy();
        strongReachableMarker.retainAll(heapPart.getStrongReachable());
      }

      int strongReachableCount = strongReachableMarker.size();
      // Three outcomes: all strong reachable (counts equal), some, or none. For example, 1000
      // objects with 750 strong reachable takes the middle branch, which shows 750 with its
      // percentage of 1000 and adds a button for those 750.
      if (strongReachableCount == allCount) {
        report.appendText("All the objects are strong reachable");
        if (needHelp) {
          report.appendGap(Dimens.GAP);
          report.appendButton(s);
        }
      } else if (strongReachableCount != 0) {
        final long strongReachableRetainedSize;
        long strongReachableShallowSize;
        strongReachableShallowSize = sizer.measure(strongReachableMarker);
        strongReachableRetainedSize = sizer.measureSet(strongReachableMarker);
        // Opens the strong-reachable subset in a new tab of the enclosing tabbed window, found
        // through the report's action context. The new panel receives the already-measured
        // retained size as its size hint, so it skips measureSet.
        report.appendButton(new ActionButton("Strong reachable", "Open the strong reachable objects in new tab", (e) -> {
          ActionContext ctx = new ActionContext(report);
          TabbedWindow window = ctx.require(PropertyKeys.TABBED_WINDOW);
          TempDirs.close(ctx);
          window.addTab(ReachabilityLevel.STRONG.title, new MemoryProfilingPanel(this.snapshot, this.session, strongReachableMarker, strongReachableRetainedSize, ReachabilityLevel.STRONG.description));
        }));
        report.appendText(" among them: " + ValueFormatter2.formatCount(strongReachableCount) + " (" + ValueFormatter2.formatPercent(strongReachableCount, allCount, false) + ") / shallow size: " + ValueFormatter2.formatSizeAdaptive(strongReachableShallowSize) + " (" + ValueFormatter2.formatPercent(strongReachableShallowSize, overallShallowSize, false) + ") / retained size: " + ValueFormatter2.formatSizeAdaptive(strongReachableRetainedSize) + " (" + ValueFormatter2.formatPercent(strongReachableRetainedSize, overallRetainedSize, false) + ")");
        if (needHelp) {
          report.appendGap(Dimens.GAP);
          report.appendButton(s);
        }
      } else {
        report.appendText("None is strong reachable");
        if (needHelp) {
          report.appendGap(Dimens.GAP);
          report.appendButton(s);
        }
      }

      // Lays the report out in a GridBagLayout panel with a small scaled empty border and installs
      // it as the detail component.
      GridBuilder gb = new GridBuilder();
      gb.add(report).span(1);
      gb.setBorder(BorderFactory.createEmptyBorder(Dimens.scale(1.0D), Dimens.scale(1.0D), Dimens.scale(1.0D), Dimens.scale(1.0D)));
      JPanel panel = new JPanel(new GridBagLayout());
      gb.buildInto(panel);
      this.setDetail(panel);
    }
  }

  /**
   * Adds a spacer and an "Objects by category" label to the button bar; both callers invoke it
   * before adding their object-related content.
   */
  private void addCategoryMenu() {
    StatusPanel bar = this.getButtonBar();
    bar.addItem(new EmptyStatus());
    StatusLabel label = new StatusLabel();
    label.setText("Objects by category");
    bar.addItem(label);
  }

  /**
   * Used when the session has no heap data, so the object category shows only an explanatory
   * label.
   */
  private void showSnapshotOnlyMessage() {
    addCategoryMenu();
    this.addLabel("Objects are available only in\nmemory snapshots.");
  }

  /**
   * Registers the object grouping tabs for the marked objects; the marker must be non-empty, and
   * Checks.fail is called otherwise.
   */
  private void addClassesTabs(@NotNull final HeapSnapshot heap, @NotNull final HeapMarker marker, @NotNull SelectionMode selectionMode) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (marker == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (selectionMode == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      if (marker.isEmpty()) {
        Checks.fail();
      }

      this.addCategoryMenu();
      // Exposes the marker as SELECTED_OBJECTS in this panel's component context so actions
      // resolved from it see the current object set.
      ComponentContextFactory.register(this, PropertyKeys.SELECTED_OBJECTS, () -> {
        return marker;
      });
      final IconSet icons = this.snapshot.getThreadPool();
      final PreferenceStore preferences = this.snapshot.getRegistry();

      // Produces two tabs from one factory: false gives the flat "Class" tab and true gives the
      // "Class and package" tree, with isTreeMode returning the same flag. Only the flat tab is
      // preselected for SELECT_CLASSES.
      for (boolean packageName : new boolean[]{false, true}) {
        TabBuilder classAndPackageTab = TabBuilder.create().title(packageName ? "Class and package" : "Class").icon(packageName ? icons.classAndPackage : icons.classes);
        this.registerButton(classAndPackageTab, () -> {
          return (new TreeWrapperView(new AbstractClassGrouping(this.snapshot, this.session, marker, packageName) {
            @Override
            protected boolean isTreeMode() {
              return packageName;
            }
          }, Arrays.asList(new ViewProvider[]{new MergedPathsView(this.snapshot, heap), new ObjectExplorerView(this.snapshot, heap), GenerationsView.create(this.snapshot, heap), new ReachabilityView(this.snapshot, heap), null, ClassLoadersView.create(this.snapshot, this.session), WebApplicationsView.create(this.snapshot, this.session), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), ClassStaticsView.create(this.snapshot, heap), new ClassHierarchyView(this.snapshot, heap, marker), new QuickInfoView(this.snapshot)}), preferences)).getComponent();
        });
        if (!packageName && selectionMode == MemoryProfilingPanel.SelectionMode.SELECT_CLASSES) {
          this.getButtonBar().getSelection().select(classAndPackageTab);
        }
      }

      this.registerButton(TabBuilder.create().title("Class loader").icon(icons.classLoader), () -> {
        // The lower class list is specialised: for a whole-heap marker it takes the first selected
        // object's class loader id, points grouping.dataSource at that loader's generation info,
        // and collects the names of every root id loaded by the same loader. For a subset marker
        // it adds nothing.
        return (new TreeWrapperView(new ClassLoaderGrouping(this.snapshot, this.session, marker), Arrays.asList(new ViewProvider[]{new ClassListView(this.snapshot, this.session, false) {
          @Override
          public void collectItems(HeapMarker selected, HashSet<CachedHashBase> classes, AbstractClassGrouping grouping) {
            if (marker.isWholeHeap()) {
              int firstIndex = selected.first();
              int loaderId = heap.getClassLoaderId(firstIndex);
              grouping.dataSource = heap.getGenerationInfo(loaderId);
              for (int ownerId : heap.getRootIds()) {
                if (loaderId == heap.getClassLoaderId(ownerId)) {
                  classes.add(heap.getClassInfo(ownerId).getName());
                }
              }

            }
          }
        }, new ObjectExplorerView(this.snapshot, heap), new GcRootPathsView(this.snapshot, heap, "Paths from GC Roots", "Paths from GC Roots to loader selected in the upper table"), new MergedPathsView(this.snapshot, heap), WebApplicationsView.create(this.snapshot, this.session), GenerationsView.create(this.snapshot, heap), new ReachabilityView(this.snapshot, heap), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), new ClassHierarchyView(this.snapshot, heap, marker) {
          // The class hierarchy view applies only when the context has a class loader with a
          // non-zero id. Id 0 gets the prompt below to pick a non-system loader.
          @Override
          public boolean isApplicable(@NotNull ActionContext ctx) {
            if (ctx == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
              ClassLoaderFlags flags = ctx.get(PropertyKeys.CLASS_LOADER);
              return flags != null && flags.getId() != 0;
            }
          }

          @Override
          @NotNull
          public String getEmptyMessage() {
            return "Select a non-system class loader in the upper table";
          }
        }, new QuickInfoView(this.snapshot)}), preferences)).getComponent();
      });
      this.registerButton(TabBuilder.create().title("Web application").icon(icons.webApplication), () -> {
        // Without a web application the tab is a plain message panel, but it still registers
        // NO_WEB_APPLICATION under WEB_APPLICATION so context lookups on it find a value.
        if (!heap.hasWebApp()) {
          JPanel p = SwingUtils.createPanel("No web application found");
          ComponentContextFactory.register(p, PropertyKeys.WEB_APPLICATION, () -> {
            return WebAppPanel.NO_WEB_APPLICATION;
          });
          return p;
        } else {
          return (new TreeWrapperView(new WebAppPanel(this.snapshot, this.session, marker), Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), ClassLoadersView.create(this.snapshot, this.session), GenerationsView.create(this.snapshot, heap), new ReachabilityView(this.snapshot, heap), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), preferences)).getComponent();
        }
      });
      // Groups the marked objects by generation, with class, package, explorer, path and
      // allocation details below.
      this.registerButton(TabBuilder.create().title("Generation").icon(icons.generation), () -> {
        return (new TreeWrapperView(new GenerationsPanel(this.snapshot, heap, marker), Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), new MergedPathsView(this.snapshot, heap), null, ClassLoadersView.create(this.snapshot, this.session), WebApplicationsView.create(this.snapshot, this.session), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), preferences)).getComponent();
      });
      // Groups the marked objects by reachability.
      this.registerButton(TabBuilder.create().title("Reachability").icon(icons.reachability), () -> {
        return (new TreeWrapperView(new ReachabilityPanel(this.snapshot, heap, marker), Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), new MergedPathsView(this.snapshot, heap), ClassLoadersView.create(this.snapshot, this.session), WebApplicationsView.create(this.snapshot, this.session), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), preferences)).getComponent();
      });
      // Groups the marked objects by shallow size distribution.
      this.registerButton(TabBuilder.create().title("Shallow size").icon(icons.shallowSize), () -> {
        return (new TreeWrapperView(new ObjectDistributionPanel(this.snapshot, heap, marker), Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), AllocationsView.create(this.snapshot, this.session), new ReachabilityView(this.snapshot, heap), AgesView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), preferences)).getComponent();
      });
    }
  }

  /**
   * Allocation analysis tabs exist only when the session's allocation mode is a recording mode;
   * every other mode falls through to addAllocationsFallback.
   */
  private void addAllocationTabs(@NotNull HeapMarker marker) {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (AllocationModes.isRecordingMode(this.session.getAllocationMode())) {
      final HeapSnapshot heap = this.session.requireMemPart();
      this.addAllocationsMenu();
      final ActionGroup openMenu = MenuFactory.createOpenSelectionMenu(this.snapshot);
      // One metrics object is shared by all allocation tabs below, so the call trees, hot spots,
      // method list and callee view all read the same data for this marker.
      final AllocationMetrics result = new AllocationMetrics(this.session, marker, true);
      // Shared provider list for the allocation tabs. The call trees pass it through
      // ViewProvider.filterSupported first, while hot spots and method list use it unfiltered.
      final List<ViewProvider> viewProviders = Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), GenerationsView.create(this.snapshot, heap), AgesView.create(this.snapshot, this.session), new ReachabilityView(this.snapshot, heap), null, ClassLoadersView.create(this.snapshot, this.session), WebApplicationsView.create(this.snapshot, this.session), new CalleesView(this.snapshot, this.session, ALLOCATED_OBJECTS_MODE, result.getMetricsWithOwn(), marker, "alloc-callee-list", "No callees to show", openMenu, ActionInfo.CALLEES), new ThreadStateView(this.snapshot, this.session, marker, ALLOCATED_OBJECTS_MODE), new BackTracesView(this.snapshot, this.session, marker, ALLOCATED_OBJECTS_MODE), new QuickInfoView(this.snapshot)});
      final IconSet icons = this.snapshot.getThreadPool();
      final PreferenceStore registry = this.snapshot.getRegistry();
      String title = "Call tree \u2013 All threads merged";
      this.registerButton(TabBuilder.create().title("Call tree \u2013 All threads merged").icon(icons.callTreeMerged), () -> {
        return (new TreeWrapperView(CallTreeModels.create(this.snapshot, this.session, false, true, result.getMetrics(), marker, "alloc-call-tree-1", new ExportSection("Call tree \u2013 All threads merged"), openMenu, AllocationCallTree.MERGED_THREADS_TREE, "There are no methods recorded where objects were created", false, ALLOCATED_OBJECTS_MODE), ViewProvider.filterSupported(viewProviders), registry)).getComponent();
      });
      title = "Call tree \u2013 By thread";
      this.registerButton(TabBuilder.create().title("Call tree \u2013 By thread").icon(icons.callTreeByThread), () -> {
        return (new TreeWrapperView(CallTreeModels.create(this.snapshot, this.session, false, false, result.getMetrics(), marker, "alloc-call-tree-2", new ExportSection("Call tree \u2013 By thread"), openMenu, AllocationCallTree.PER_THREAD_TREE, "There are no methods recorded where objects were created", false, ALLOCATED_OBJECTS_MODE), ViewProvider.filterSupported(viewProviders), registry)).getComponent();
      });
      this.registerButton(TabBuilder.create().title("Flame graph").icon(icons.flameGraph), () -> {
        return AllocationFlameGraphView.restore(this.snapshot, this.session, result).getComponent();
      });
      // Count-ordered hot spots use getMetrics, the same metrics as the call trees.
      this.registerButton(TabBuilder.create().title("Hot spots by object count").icon(icons.hotSpotsByCount), () -> {
        return (new TreeWrapperView(new HotSpotsModel(this.snapshot, this.session, ALLOCATED_OBJECTS_MODE, result.getMetrics(), marker, "alloc-hot-spots-by-count", new ExportSection("Allocation hot spots (by object count)"), openMenu, new ActionInfo(ActionKind.HOT_SPOTS_BY_COUNT, "Hot spots: methods that created most of objects"), "There are no methods recorded where objects were created"), viewProviders, registry)).getComponent();
      });
      // Size-ordered hot spots use getReversedMetrics rather than getMetrics.
      this.registerButton(TabBuilder.create().title("Hot spots by object size").icon(icons.hotSpotsBySize), () -> {
        return (new TreeWrapperView(new HotSpotsModel(this.snapshot, this.session, ALLOCATED_OBJECTS_MODE, result.getReversedMetrics(), marker, "alloc-hot-spots-by-size", new ExportSection("Allocation hot spots (by object size)"), openMenu, new ActionInfo(ActionKind.HOT_SPOTS_BY_SIZE, "Hot spots: methods that allocated most of memory"), "There are no methods recorded where objects were created"), viewProviders, registry)).getComponent();
      });
      // The method list uses getMetricsWithOwn, like the callee view in the shared provider list.
      this.registerButton(TabBuilder.create().title("Method list").icon(icons.methodList), () -> {
        return (new TreeWrapperView(new MethodListModel(this.snapshot, this.session, ALLOCATED_OBJECTS_MODE, result.getMetricsWithOwn(), marker, "alloc-method-list", new ExportSection("Method list (allocations)"), openMenu, MethodListModel.ACTION_INFO, "There are no methods, matching the specified pattern, where objects were created", false), viewProviders, registry)).getComponent();
      });
      // Object ages tab groups the marked objects through ObjectFilter.
      this.registerButton(TabBuilder.create().title("Object ages").icon(icons.objectAges), () -> {
        return (new TreeWrapperView(new ObjectFilter(this.snapshot, this.session, marker), Arrays.asList(new ViewProvider[]{ClassListView.forClasses(this.snapshot, this.session), ClassListView.forPackages(this.snapshot, this.session), new ObjectExplorerView(this.snapshot, heap), new MergedPathsView(this.snapshot, heap), null, ClassLoadersView.create(this.snapshot, this.session), WebApplicationsView.create(this.snapshot, this.session), AllocationsView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), registry)).getComponent();
      });
    } else {
      this.addAllocationsFallback();
    }
  }

  private void addAllocationsMenu() {
    StatusPanel bar = this.getButtonBar();
    bar.addItem(new EmptyStatus());
    StatusLabel label = new StatusLabel();
    label.setText("Allocations");
    bar.addItem(label);
  }

  /**
   * Allocation tabs built from the session alone, without a marker. A recording mode gives two
   * call trees and a flame graph, object counting gives one counting panel, and any other mode
   * shows a message.
   */
  private void addAllocationsFallback() {
    this.addAllocationsMenu();
    AllocationProfilingMode settings = this.session.getAllocationMode();
    IconSet icons = this.snapshot.getThreadPool();
    if (AllocationModes.isRecordingMode(settings)) {
      this.registerButton(TabBuilder.create().title("Call tree \u2013 All threads merged").icon(icons.callTreeMerged), () -> {
        return this.createCallTree(true);
      });
      this.registerButton(TabBuilder.create().title("Call tree \u2013 By thread").icon(icons.callTreeByThread), () -> {
        return this.createCallTree(false);
      });
      this.registerButton(TabBuilder.create().title("Flame graph").icon(icons.flameGraph), () -> {
        return AllocationFlameGraphView.create(this.snapshot, this.session).getComponent();
      });
    } else if (settings == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING) {
      this.registerButton(TabBuilder.create().title("Object counting").icon(icons.methodList), () -> {
        return ObjectAllocationPanel.create(this.snapshot, this.session);
      });
    } else {
      this.addLabel("This snapshot does not contain\ninformation about objects\nallocations.");
    }

  }

  /**
   * Wraps the session-level allocation call tree (merged or per thread) with a class allocations
   * view below. A null component raises IllegalStateException instead of being returned.
   */
  @NotNull
  private JComponent createCallTree(boolean merged) {
    JComponent view = (new TreeWrapperView(AllocationCallTree.create(this.snapshot, this.session, merged), List.of(new ClassAllocationsView(this.snapshot, this.session)), this.snapshot.getRegistry())).getComponent();
    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return view;
  }

  /**
   * Picks the tab to preselect from the marker. A null marker keeps telemetry, one object opens
   * the object explorer, and several objects open the explorer only if they all share one class.
   */
  @NotNull
  private static SelectionMode selectionModeFor(@Nullable HeapMarker marker) {
    SimpleName single = null;
    if (marker == null) {
      return SelectionMode.SELECT_TELEMETRY;
    } else if (marker.size() == 1) {
      return SelectionMode.SELECT_REF_EXPLORER;
    } else {
      HeapSnapshot heap = marker.getMemPart();
      BitMarkerIterator it = marker.iterator();

      // all objects of one class open the object explorer, mixed classes open the class view
      while(it.next()) {
        int objectId = it.current();
        SimpleName className = heap.getClassInfoOf(objectId).getName();
        // The first object's class becomes the reference; for objects of String, String, Integer
        // the third comparison fails and SELECT_CLASSES is returned. An empty marker never enters
        // the loop and yields SELECT_REF_EXPLORER.
        if (single == null) {
          single = className;
        } else if (!single.equals(className)) {
          return SelectionMode.SELECT_CLASSES;
        }
      }

      return SelectionMode.SELECT_REF_EXPLORER;
    }
  }

  /**
   * Counts as connected only with an agent that is not disconnected. Controls are enabled only
   * when connected and allocation profiling is not off, while the status text comes from
   * describeMode for every state, including no agent.
   */
  private void updateProfilingControls() {
    AllocationProfilingMode state = this.session.getAllocationMode();
    boolean connected = this.agent != null && !this.agent.isDisconnected();
    boolean enabled = connected && state != AllocationProfilingMode.ALLOC_MODE_OFF;
    TabWindow header = this.getHeader();
    header.setStatus(AllocationModes.describeMode(state, connected));
    header.setControlsEnabled(enabled);
  }

  /**
   * Builds a referrers grouping view. Its lower class list, for a whole-heap marker, stores the
   * first selected object's info in grouping.selectedCell and collects the class names of every
   * root whose info equals it.
   */
  private JComponent createReferrersPanel(final HeapMarker marker, final HeapSnapshot heap, PreferenceStore registry) {
    return (new TreeWrapperView(new ReferrersGrouping(this.snapshot, this.session, marker), Arrays.asList(new ViewProvider[]{new ClassListView(this.snapshot, this.session, false) {
      @Override
      public void collectItems(HeapMarker selected, HashSet<CachedHashBase> classes, AbstractClassGrouping grouping) {
        if (marker.isWholeHeap()) {
          int referrerId = selected.first();
          ModuleFile moduleFile = heap.getObjectInfo(referrerId);
          grouping.selectedCell = moduleFile;
          for (int ownerId : heap.getRootIds()) {
            if (moduleFile.equals(heap.getObjectInfo(ownerId))) {
              classes.add(heap.getClassInfo(ownerId).getName());
            }
          }

        }
      }
    }, new ObjectExplorerView(this.snapshot, heap), new MergedPathsView(this.snapshot, heap), GenerationsView.create(this.snapshot, heap), AllocationsView.create(this.snapshot, this.session), AgesView.create(this.snapshot, this.session), new QuickInfoView(this.snapshot)}), registry)).getComponent();
  }

  /**
   * Reacts to every agent status change by queuing updateProfilingControls through
   * EventDispatch.invokeLater rather than running it inline in the callback.
   */
  private final class AgentListener implements AgentStatusListener {
    private AgentListener() {
    }

    @Override
    public void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus) {
      if (oldStatus == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (newStatus == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
        EventDispatch.invokeLater(MemoryProfilingPanel.this::updateProfilingControls);
      }
    }
  }

  /**
   * Only TERMINATED triggers a refresh; every other controller state is ignored after the null
   * check.
   */
  private final class ControllerListener implements com.alvero.control.ControllerListener {
    private ControllerListener() {
    }

    @Override
    public void controllerStateChanged(@NotNull ControllerState state) {
      if (state == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (state == ControllerState.TERMINATED) {
        EventDispatch.invokeLater(MemoryProfilingPanel.this::updateProfilingControls);
      }
    }
  }

  /**
   * Chooses the preselected tab. SELECT_REF_EXPLORER is handled in the constructor and
   * SELECT_CLASSES in addClassesTabs, while SELECT_TELEMETRY selects nothing and leaves the
   * telemetry tab current.
   */
  public static enum SelectionMode {
    SELECT_REF_EXPLORER,
    SELECT_CLASSES,
    SELECT_TELEMETRY;

    private SelectionMode() {
    }
  }
}
