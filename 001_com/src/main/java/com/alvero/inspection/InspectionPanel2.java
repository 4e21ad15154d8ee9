/*
 * Builds a Swing panel for browsing and running inspections that are grouped in a tree table. Heap
 * groups are created only when a marker is supplied, and probe groups only when withProbes is
 * true. A selection listener on the tree keeps three areas in step with the selected node: a
 * description area under the tree, a stack of option panels, and a result page in a PageSwitcher
 * to the right. The action bar runs the chosen inspections one after another on a background
 * thread. The shared ExecutionState runner carries the running flag: the Stop button and both
 * removeNotify overrides clear it, and the run loop polls it between inspections.
 */
package com.alvero.inspection;

import com.alvero.NumberedThread;
import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.ExpandNodeAction.ExpandMode;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.ExecutionState;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.ColorLine;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SplitView;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ui.TitleLabel;
import com.alvero.ui.TreeActions;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.inspection.heap.ArraySameElementsInspection;
import com.alvero.ui.inspection.heap.BoxedPrimitivesInspection;
import com.alvero.ae.inspection.heap.CollectionOverheadInspection;
import com.alvero.ae.inspection.heap.DeepestObjectsInspection;
import com.alvero.ae.inspection.heap.DirectBuffersInspection;
import com.alvero.ui.inspection.heap.DuplicateArraysInspection;
import com.alvero.ae.inspection.heap.DuplicateObjectsInspection;
import com.alvero.ae.inspection.heap.DuplicateStringsInspection;
import com.alvero.ui.inspection.heap.ExternalizableInspection;
import com.alvero.ae.inspection.heap.HashMapDistributionInspection;
import com.alvero.ae.inspection.heap.HighlyReferencedInspection;
import com.alvero.ae.inspection.heap.HttpSessionSerializationInspection;
import com.alvero.ui.inspection.heap.LeakedListenersInspection;
import com.alvero.ae.inspection.heap.NotClosedResourcesInspection;
import com.alvero.ui.inspection.heap.ObjectArraysInspection;
import com.alvero.ui.inspection.heap.PrimitiveWrappersInspection;
import com.alvero.ui.inspection.heap.SameValuesInspection;
import com.alvero.ae.inspection.heap.SerializableInspection;
import com.alvero.ae.inspection.heap.SparseArraysInspection;
import com.alvero.ae.inspection.heap.SparsePrimitiveArraysInspection;
import com.alvero.ui.inspection.heap.StaticReferencesInspection;
import com.alvero.ui.inspection.heap.SynchronizedWrappersInspection;
import com.alvero.ae.inspection.heap.ThreadLocalInspection;
import com.alvero.ui.inspection.heap.TransientFieldsInspection;
import com.alvero.ui.inspection.heap.UnusedCollectionsInspection;
import com.alvero.ae.inspection.heap.ZeroLengthArrayInspection;
import com.alvero.ui.inspection.probe.edt.EdtBlockingInspection;
import com.alvero.ae.v.b.file.DirectoryStreamNotClosed;
import com.alvero.ae.v.b.file.FileClosedInFinalizer;
import com.alvero.ae.v.b.file.FileFailedToOpen;
import com.alvero.ae.v.b.file.FileNotClosed;
import com.alvero.ae.v.b.file.FileOpenedNotUsed;
import com.alvero.ae.v.b.socket.SocketClosedInFinalizer;
import com.alvero.ae.v.b.socket.SocketNotClosed;
import com.alvero.ae.v.b.socket.SocketOpenedNotUsed;
import com.alvero.ae.v.b.sql.ConnectionsClosedInFinalizer;
import com.alvero.ae.v.b.sql.NotClosedStatements;
import com.alvero.ae.v.b.sql.ParametrizableQueries;
import com.alvero.ae.v.b.sql.StatementsClosedInFinalizer;
import com.alvero.ae.v.b.sql.StatementsNotUsed;
import com.alvero.ui.inspection.probe.thread.ThreadCreationInspection;
import com.alvero.ui.inspection.probe.thread.ThreadLeakInspection;
import com.alvero.ui.inspection.probe.thread.ThreadSleepInspection;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.TreeSelectionModel;

public final class InspectionPanel2 extends JPanel {

  /**
   * Card key for the state where no single inspection is chosen. It keys both the descriptions map
   * and a PageSwitcher page, so it must not equal any inspection title.
   */
  private static final String NO_SELECTION_KEY = "no-selection";
  /**
   * Client property that marks a description scroll pane as already scrolled to the top. Its value
   * only needs to be non-null.
   */
  private static final String ALREADY_SCROLLED_KEY = "already-scrolled";

  private final @NotNull ServiceComponent context;
  private final @NotNull ActionGroup<InspectionView> tree;
  /**
   * Every group in tree order; these are the tree's root nodes.
   */
  private final InspectionGroup groups[];
  /**
   * All inspections of all groups flattened in group order. Run All uses this order.
   */
  private final InspectionPanel inspections[];
  private final ActionBar actionBar;
  /**
   * Description views keyed by inspection title plus NO_SELECTION_KEY. Titles must be distinct,
   * because a repeated title would overwrite an earlier entry here and in optionPanels and the
   * PageSwitcher.
   */
  private final @NotNull HashMap<String, JComponent> descriptions = new HashMap<>();
  /**
   * Holds only inspections that return an options panel, so a lookup by any other key yields null.
   */
  private final @NotNull HashMap<String, JComponent> optionPanels = new HashMap<>();

  public final @NotNull ExecutionState runner = new ExecutionState();

  public InspectionPanel2(
    final @NotNull ServiceComponent context,
    final @NotNull Database database,
    final @Nullable MemPartMarker marker,
    boolean withProbes) {
    super(new BorderLayout());

    this.context = context;
    ActionDispatcher.register(this);

    // Starts in the stopped state, so isRunning() is false until something clears the stop flag on
    // runner.
    setRunning(false);

    actionBar = new ActionBar();

    IconSet icons = context.getIcons();

    ArrayList<InspectionGroup> groups = new ArrayList<>();
    if (marker != null) {
      HiDpiIcon heapIcon = icons.heapIcon;
      groups.add(new InspectionGroup(
        "Duplicate objects as a whole",
        heapIcon,
        new DuplicateStringsInspection(context, database, marker, this),
        new DuplicateObjectsInspection(context, database, marker, this),
        new DuplicateArraysInspection(context, database, marker, this)));
      groups.add(new InspectionGroup(
        "Data duplication inside objects",
        heapIcon,
        new PrimitiveWrappersInspection(context, database, marker, this),
        new ObjectArraysInspection(context, database, marker, this),
        new SameValuesInspection(context, database, marker, this),
        new SparseArraysInspection(context, database, marker, this),
        new SparsePrimitiveArraysInspection(context, database, marker, this),
        new ArraySameElementsInspection(context, database, marker, this)));
      groups.add(new InspectionGroup(
        "Possible leaks",
        heapIcon,
        new LeakedListenersInspection(context, database, marker, this),
        new NotClosedResourcesInspection(context, database, marker, this),
        new ThreadLocalInspection(context, database, marker, this),
        new StaticReferencesInspection(context, database, marker, this)));
      groups.add(new InspectionGroup(
        "Serialization problems",
        heapIcon,
        new SerializableInspection(context, database, marker, this),
        new ExternalizableInspection(context, database, marker, this),
        new TransientFieldsInspection(context, database, marker, this),
        new HttpSessionSerializationInspection(context, database, marker, this)));
      groups.add(new InspectionGroup(
        "Other memory oddities",
        heapIcon,
        new SynchronizedWrappersInspection(context, database, marker, this),
        new HashMapDistributionInspection(context, database, marker, this),
        new CollectionOverheadInspection(context, database, marker, this),
        new BoxedPrimitivesInspection(context, database, marker, this),
        new HighlyReferencedInspection(context, database, marker, this),
        new UnusedCollectionsInspection(context, database, marker, this),
        new ZeroLengthArrayInspection(context, database, marker, this),
        null,
        new DeepestObjectsInspection(context, database, marker, this),
        new DirectBuffersInspection(context, database, marker, this)));
    }
    if (withProbes) {
      HiDpiIcon probeIcon = icons.probeIcon;
      groups.add(new InspectionGroup(
        "File Access",
        probeIcon,
        new FileNotClosed(context, database, this),
        new FileClosedInFinalizer(context, database, this),
        new FileOpenedNotUsed(context, database, this),
        new FileFailedToOpen(context, database, this),
        new DirectoryStreamNotClosed(context, database, this)));
      groups.add(new InspectionGroup(
        "Sockets",
        probeIcon,
        new SocketOpenedNotUsed(context, database, this),
        new SocketClosedInFinalizer(context, database, this),
        new SocketNotClosed(context, database, this)));
      groups.add(new InspectionGroup(
        "Databases",
        probeIcon,
        new ConnectionsClosedInFinalizer(context, database, this),
        new ParametrizableQueries(context, database, this),
        new NotClosedStatements(context, database, this),
        new StatementsNotUsed(context, database, this),
        new StatementsClosedInFinalizer(context, database, this)));
      groups.add(new InspectionGroup(
        "Threads",
        probeIcon,
        new ThreadCreationInspection(context, database, this),
        new ThreadLeakInspection(context, database, this),
        new ThreadSleepInspection(context, database, this)));
      groups.add(new InspectionGroup(
        "User Interface",
        probeIcon,
        new EdtBlockingInspection(context, database, this)));
    }

    // The array form replaces the local list; the lambda below refers to this.groups to reach the
    // field rather than the list of the same name.
    this.groups = groups.toArray(new InspectionGroup[0]);
    inspections = Arrays.stream(this.groups).flatMap(group -> Arrays.stream(group.inspections)).toArray(InspectionPanel[]::new);

    ElementTreeModel2<InspectionView> model = new GroupTreeModel(this.groups);
    tree = new TreeTableBuilder<InspectionView>()
      .from(model)
      .setBundle(context.getRegistry(), "inspections")
      .build();
    TableScrollPane treeView = new TableScrollPane(tree);
    // The tiny preferred and minimum sizes let the split view shrink the tree freely instead of
    // holding it at its natural height.
    treeView.setPreferredSize(new Dimension(10, 10));
    treeView.setMinimumSize(new Dimension(10, 10));

    SplitView topSplit = new SplitView(SplitView.Orientation.TOP_AND_BOTTOM);
    // The tree takes 60% of the left column and the actions, options and description take the
    // rest.
    topSplit.setRatio(0.6);
    topSplit.setFirst(treeView);

    GridBuilder flow = new GridBuilder();
    // wrapInPanel pins the action bar to the top-left at its preferred size. GAP gives a 7-pixel
    // left inset that lines up with the option and description blocks.
    flow.add(wrapInPanel(actionBar)).setTop(5).setLeft(GAP).setBottom(5);
    // All option panels are stacked in the same grid cell of this host. onSelect makes at most one
    // of them visible at a time.
    JPanel optionsHost = new JPanel(new GridBagLayout());
    flow.add(optionsHost);
    JPanel detailHost = new JPanel(new GridBagLayout());
    // The right inset is 3 + GAP = 10 pixels, and the top inset is also 10.
    flow.addPanel(detailHost).setTop(GAP + 3).setLeft(GAP).setRight(3 + GAP);
    topSplit.setSecond(flow.build());

    PageSwitcher pageSwitcher = new PageSwitcher();
    SplitView mainSplit = new SplitView(SplitView.Orientation.LEFT_AND_RIGHT);
    mainSplit.setFirst(topSplit);
    mainSplit.setSecond(pageSwitcher);
    mainSplit.setRatio(0.33);

    // Each inspection's title is the shared key for its description, its optional options panel
    // and its result page.
    for (InspectionPanel inspectionPanel : inspections) {
      String title = inspectionPanel.getNonNullTitle();

      JTextArea desc = SwingUtils2.createTextArea();
      desc.setFocusable(false);
      desc.setEditable(false);
      desc.setLineWrap(true);
      desc.setWrapStyleWord(true);
      desc.setText(inspectionPanel.getDescription());
      // The description is held in its own scroll pane, and the same pane is reused each time the
      // inspection is selected. This is what lets the ALREADY_SCROLLED_KEY mark persist.
      TitledScrollPane scroll = new TitledScrollPane(desc);
      scroll.labelVisible = true;
      descriptions.put(title, scroll);

      JPanel optionPanel = inspectionPanel.getOptionsPanel();
      if (optionPanel != null) {
        GridBuilder b = new GridBuilder();
        b.add(new TitleLabel("Options (applied on inspection run)")).setTop(5).setLeft(GAP);
        b.add(new ColorLine()).setTop(5).setLeft(GAP).setRight(5);
        b.addPanel(optionPanel).setTop(3 + GAP).setLeft(GAP);
        JPanel panel = b.build();
        optionPanels.put(title, panel);
        // Hidden at first, because nothing is selected yet; onSelect decides which panel shows.
        panel.setVisible(false);
        optionsHost.add(panel, new GridConstraints(
          0, 0, 1, 1,
          1.0, 1.0, Anchor.CENTER, Fill.BOTH,
          new Insets(0, 0, 0, 0)));
      }

      pageSwitcher.addPage(title, inspectionPanel);
    }
    // NO_SELECTION_KEY gets both a description entry and a page, so every key onSelect can produce
    // resolves in both maps. It has no options entry, so all option panels are hidden in that
    // state.
    descriptions.put(NO_SELECTION_KEY, SwingUtils2.createMessagePanel("Select inspection"));
    pageSwitcher.addPage(NO_SELECTION_KEY, SwingUtils2.createMessagePanel("Select inspection"));

    SelectionTracker selector = new SelectionTracker(tree) {
      protected void onSelect(@Nullable final InspectionView node) {
        InspectionPanel[] selectedPages = getSelectedInspections();
        // A group with exactly one inspection counts as a single selection. For example, selecting
        // the one-entry "User Interface" group shows that inspection's description and page.
        // Selecting "Sockets", which has three, falls back to NO_SELECTION_KEY.
        InspectionPanel rightPage = selectedPages.length == 1 ? selectedPages[0] : null;
        String cardKey = rightPage != null ? rightPage.getNonNullTitle() : NO_SELECTION_KEY;

        // The host is emptied and refilled on each selection so that it only ever holds the
        // current description.
        detailHost.removeAll();
        // The lookup cannot miss: every title and NO_SELECTION_KEY were put into descriptions in
        // the constructor.
        JComponent limitedView = Preconditions2.requireNonNull(descriptions.get(cardKey));
        detailHost.add(limitedView, new GridConstraints(
          0, 0, 1, 1,
          1.0, 1.0, Anchor.CENTER, Fill.BOTH,
          new Insets(0, 0, 0, 0)));

        // This is null for inspections without options and for NO_SELECTION_KEY, so the loop below
        // hides every option panel in those cases.
        JComponent optionsPage = optionPanels.get(cardKey);
        for (Component component : optionsHost.getComponents()) {
          component.setVisible(component == optionsPage);
        }

        pageSwitcher.showPage(cardKey);
        // Run Selected depends on the new selection, so the buttons are refreshed here.
        actionBar.updateButtons();

        // scroll a description to the top only the first time it is shown
        for (int i = 0; i < detailHost.getComponentCount(); i++) {
          Component component = detailHost.getComponent(i);
          if (component instanceof JScrollPane && component.isVisible()) {
            JScrollPane jScrollPane = (JScrollPane) component;
            if (jScrollPane.getClientProperty(ALREADY_SCROLLED_KEY) == null) {
              jScrollPane.putClientProperty(ALREADY_SCROLLED_KEY, ALREADY_SCROLLED_KEY);
              jScrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
          }
        }

        // Removing and adding children changes layout, so the whole panel is repainted after the
        // swap.
        InspectionPanel2.this.repaint();
      }

      @Override
      protected void onSelectionChanged(@Nullable Object node) {
        onSelect((InspectionView) node);
      }
    };

    TreeActions.attach(tree, ExpandNodeAction.create(ExpandMode.EXPAND_COLLAPSE_ALL));
    tree.setExpandedIcon(IconSet.expandIcon);
    tree.setCollapsedIcon(IconSet.collapseIcon);
    tree.setShowRoot(false);
    tree.setRootHandlesVisible(true);
    // The model must be loaded before syncFromSource below, so that the first onSelect sees the
    // real tree and fills the detail area, pages and buttons.
    tree.refreshModel();
    // Single selection keeps getSelectedItem unambiguous; a group node then stands for all of its
    // inspections.
    tree.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    selector.syncFromSource();

    add(mainSplit, BorderLayout.CENTER);

    ActionContexts.register(this, new MessageItem(ActionResources.INSPECTIONS, "Inspections: recognize typical problems"));
  }

  /**
   * Selects the node only when the inspection is one of this panel's own, compared by identity.
   * Any other panel is ignored without error.
   */
  void selectInspection(@NotNull InspectionPanel inspection) {
    for (InspectionGroup group : groups) {
      for (InspectionPanel panel : group.inspections) {
        if (panel == inspection) {
          tree.selectNode(inspection);
          return;
        }
      }
    }
  }

  /**
   * Maps the selected node to the inspections it stands for: an inspection gives a one-element
   * array, a group gives its own inspections array, and no selection gives an empty array. The
   * group case hands back the group's array itself, so callers must not modify it.
   */
  private @NotNull InspectionPanel[] getSelectedInspections() {
    InspectionView view = tree.getSelectedItem();
    if (view instanceof InspectionPanel) {
      final InspectionPanel[] result = {(InspectionPanel) view};
      if (result != null)  return result;
    }
    else if (view instanceof InspectionGroup) {
      InspectionPanel[] result = ((InspectionGroup) view).inspections;
      if (result != null)  return result;
    }
    else {
      return new InspectionPanel[0];
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public void removeNotify() {
    // Clearing the running flag when the panel leaves the hierarchy makes a running batch stop
    // after its current inspection.
    setRunning(false);
    super.removeNotify();
  }

  /**
   * Base spacing in pixels, used in the insets of the right-hand column.
   */
  private static final int GAP = 7;

  /**
   * A tree root node holding a title, an icon and its inspections. Its inspections are its
   * children in GroupTreeModel.
   */
  private static final class InspectionGroup implements InspectionView {
    private final String title;
    private final InspectionPanel inspections[];
    private final Icon icon;

    public InspectionGroup(
      final @NotNull String title,
      final @NotNull Icon icon,
      final @NotNull InspectionPanel... inspections) {
      this.title = title;
      this.icon = icon;
      this.inspections = ArrayUtil.copyOf(inspections);
    }
  }

  /**
   * The cell's weights of 1.0 take up spare space, while NORTHWEST anchoring with Fill.NONE keeps
   * the wrapped component at its preferred size in the top-left corner.
   */
  private static JComponent wrapInPanel(final JComponent c) {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.add(c, new GridConstraints(
        0, 0, 1, 1,
        1.0, 1.0, Anchor.NORTHWEST, Fill.NONE));
    return panel;
  }

  /**
   * Presents a two-level tree: the groups are the roots, each group's inspections are its
   * children, and every other node is a leaf.
   */
  private static final class GroupTreeModel extends ElementTreeModel2<InspectionView> {
    private final InspectionGroup groups[];

    public GroupTreeModel(final InspectionGroup groups[]) {
      // InspectionView.EMPTY is passed to the superclass and is also the leaf child array used in
      // getChildren.
      super(InspectionView.EMPTY);
      this.groups = groups;
      final TreeColumn<InspectionView> firstCol = new TreeColumn<InspectionView>(
        "Inspection",
          Utils.zeroComparator(),
        new GroupLabelRenderer());
      addColumn(firstCol);
      TreeColumn<InspectionView> secondCol = new TreeColumn<InspectionView>(
        "Problems",
          Utils.zeroComparator(),
        new StatusRenderer(),
        "Number of potential problems found");
      addColumn(secondCol);
    }

    protected @NotNull InspectionView[] getGroups() {
      return groups;
    }

    /**
     * Only group nodes have children. An inspection node gets EMPTY, which makes it a leaf.
     */
    protected @NotNull InspectionView[] getChildren(final @NotNull InspectionView parent) {
      if (parent instanceof InspectionGroup) {
        InspectionGroup group = (InspectionGroup) parent;
        final InspectionView[] result = group.inspections;
        if (result != null)  return result;
      }
      else {
        final InspectionView[] result = InspectionView.EMPTY;
        if (result != null)  return result;
      }
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    protected @NotNull Object[] childrenOf(@NotNull Object parent) {
      InspectionView[] result = getChildren((InspectionView) parent);
      if (result != null)  return result;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    protected @NotNull Object[] getRootNodes() {
      InspectionView[] result = getGroups();
      if (result != null)  return result;
      throw new IllegalStateException("Method must not return null");
    }

    /**
     * Group rows show icon, gap and title, while inspection rows show only the title. Any other
     * node type throws UnexpectedValueException.
     */
    private static final class GroupLabelRenderer extends ElementBuilder<InspectionView> {
      @Override
      protected void configure(final @NotNull ActionContext<? extends InspectionView> context) {
        InspectionView view = context.value;
        if (view instanceof InspectionGroup) {
          InspectionGroup group = (InspectionGroup) view;
          addIcon(group.icon);
          addSpacer(DpiScale.ICON_GAP);
          addText(group.title);
        }
        else if (view instanceof InspectionPanel) {
          InspectionPanel inspection = (InspectionPanel) view;
          addText(inspection.getTitle());
        }
        else {
          throw new UnexpectedValueException(view);
        }
      }
    }

    /**
     * Fills the "Problems" column for inspection rows from status and matchCount. Group rows are
     * left blank.
     */
    private static final class StatusRenderer extends ElementBuilder<InspectionView> {
      @Override
      protected void configure(final @NotNull ActionContext<? extends InspectionView> context) {
        InspectionView node = context.value;
        if (node instanceof InspectionPanel) {
          InspectionPanel inspection = (InspectionPanel) node;
          switch (inspection.status) {
            case NOT_CALCULATED: addText("Not run yet");     break;
            case IN_PROGRESS:    addText("Analyzing...");    break;
            // A completed run with no matches shows "0" in the NO_PROBLEMS style. Any other count
            // goes through TimeLabels.formatCount in the default style.
            case COMPLETED:      if (inspection.matchCount == 0) addText("0", TextStyle.NO_PROBLEMS); else addText(TimeLabels.formatCount(inspection.matchCount));   break;
            case STOPPED:        addText("Stopped", TextStyle.STOPPED); break;
          }
        }
        else {
          Utils.noOp();
        }
      }
    }
  }

  private final class ActionBar extends JPanel {
    public final @NotNull JButton runAllButton = SwingUtils.createPushButton("Run All{A}");
    public final @NotNull JButton runSelectedButton;
    public final @NotNull JButton stopButton;
    /**
     * Explicit handle on the enclosing panel, so the background thread and removeNotify can query
     * and change the running state.
     */
    final InspectionPanel2 owner = InspectionPanel2.this;

    public ActionBar() {
      super(new GridBagLayout());
      runAllButton.setIcon(context.getIcons().run);
      runAllButton.setFocusable(false);
      add(runAllButton, new GridConstraints(
        0, 0, 1, 1,
        0.0, 0.0, Anchor.CENTER, Fill.BOTH,
        new Insets(0, 0, 0, 10)));
      // Shared by Run All and Run Selected. Options are validated on the calling thread for every
      // inspection before the background thread starts.
      Consumer<InspectionPanel[]> runInspections = (final InspectionPanel[] toRun) -> {
        for (InspectionPanel inspection : toRun) {
          inspection.validateOptions();
        }
        // runs the inspections one after another until stopped
        new NumberedThread("YJP-InspectionBunch") {
          @Override
          public void run() {
            for (int i = 0; i < toRun.length; i++) {
              // Only the last inspection gets true. With three inspections the flags are false,
              // false, true.
              Thread thread = toRun[i].startInspection(i == toRun.length - 1);
              try {
                // Waiting on each inspection's thread keeps the runs strictly sequential.
                thread.join();
              }
              catch (InterruptedException ignore) {}
              // The flag is checked only after an inspection finishes. So Stop ends the batch at
              // the next boundary, and an interrupted join still reaches this check.
              if (!owner.isRunning()) {
                break;
              }
            }
          }
        }.start();
      };
      runAllButton.addActionListener(e -> runInspections.accept(inspections));

      IconSet icons = context.getIcons();
      runSelectedButton = SwingUtils.createPushButton("Run Selected{R}");
      runSelectedButton.setIcon(icons.runSelectedIcon);
      runSelectedButton.setFocusable(false);
      add(runSelectedButton, new GridConstraints(
        1, 0, 1, 1,
        0.0, 0.0, Anchor.CENTER, Fill.BOTH,
        new Insets(0, 0, 0, 10)));
      // The selection is read when the button is clicked, so a group node runs all of its
      // inspections.
      runSelectedButton.addActionListener(e -> runInspections.accept(getSelectedInspections()));

      stopButton = SwingUtils.createPushButton("Stop");
      stopButton.setIcon(icons.stopIcon);
      stopButton.setFocusable(false);
      add(stopButton, new GridConstraints(
        2, 0, 1, 1,
        0.0, 0.0, Anchor.CENTER, Fill.BOTH,
        new Insets(0, 0, 0, 10)));
      stopButton.addActionListener(e -> setRunning(false));

      // The empty label takes the spare space so the three buttons stay packed together.
      add(new JLabel(), new GridConstraints(
        3, 0, 1, 1,
        1.0, 0.0, Anchor.CENTER, Fill.BOTH));
    }

    /**
     * While running, only Stop is enabled. Otherwise Run All is always enabled, and Run Selected
     * is enabled only when the selection maps to at least one inspection, so an empty selection
     * disables it.
     */
    public void updateButtons() {
      if (owner.isRunning()) {
        runSelectedButton.setEnabled(false);
        runAllButton.setEnabled(false);
        stopButton.setEnabled(true);
      }
      else {
        runSelectedButton.setEnabled(owner.getSelectedInspections().length > 0);
        runAllButton.setEnabled(true);
        stopButton.setEnabled(false);
      }
    }

    @Override
    public void removeNotify() {
      // Also stops a batch when the action bar alone is removed, matching the panel's own
      // removeNotify.
      owner.setRunning(false);
      super.removeNotify();
    }
  }

  public void updateButtons() {
    actionBar.updateButtons();
  }

  /**
   * Running is stored as the inverse of the runner's stopped flag, which the inspection threads
   * share through getRunner.
   */
  public void setRunning(boolean running) {
    runner.setStopped(!running);
  }

  public boolean isRunning() {
    return !runner.isStopped();
  }

  public @NotNull ExecutionState getRunner() {
    final ExecutionState result = runner;
    if (result != null)  return result;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Repainting redraws the status column, so status and match-count changes become visible without
   * rebuilding the model.
   */
  public void refreshTree() {
    tree.repaint();
  }
}
