/*
 * Builds an inspections view with several parts: a tree of inspection groups with a problem-count
 * column, a column of run and stop buttons, per-inspection option panels and description texts,
 * and a card area that shows the selected inspection itself. Which groups exist depends on the
 * constructor inputs. Memory groups are built only when a tree state is given, and I/O groups only
 * when ioInspections is true. Selecting a tree node swaps the description, shows at most one
 * option panel and one card, and refreshes the buttons. The run buttons start a background thread
 * that runs inspections one at a time. The stopped flag of the shared InspectionRunner is the
 * running state: isRunning reads it, and Stop and removal from the hierarchy set it to stopped.
 */
package com.alvero.inspection.ui;

import static com.alvero.ui.Anchor.CENTER;
import static com.alvero.ui.Anchor.NORTHWEST;
import static com.alvero.ui.Fill.BOTH;
import static com.alvero.ui.Fill.NONE;

import com.alvero.actions.Actions;
import com.alvero.accessibility.Accessibility;
import com.alvero.ui.format.Numbers;
import com.alvero.ui.scroll.TextScrollPane;
import com.alvero.ui.icons.core.GroupIcon;
import com.alvero.ui.tree.ColumnSpec;
import com.alvero.tree.model.TreeBuilder;
import com.alvero.ui.tree.TreeModelBase;
import com.alvero.ui.tree.TreeNode;
import com.alvero.ui.tree.TreeSelectionHandler;
import com.alvero.ui.tree.TreeView;
import com.alvero.ui.tree.TreeViewPanel;
import com.alvero.ui.help.Bindings;
import com.alvero.ui.inspections.io.databases.DatabasesClosedInFinalizer;
import com.alvero.ui.inspections.io.databases.DatabasesNotClosed;
import com.alvero.ae.v.b.files.FilesClosedInFinalizer;
import com.alvero.ae.v.b.files.FilesNotClosed;
import com.alvero.ae.v.b.files.FilesNotUsed;
import com.alvero.ae.v.b.sockets.SocketsClosedInFinalizer;
import com.alvero.ae.v.b.sockets.SocketsNotClosed;
import com.alvero.ae.v.b.sockets.SocketsNotUsed;
import com.alvero.ui.inspections.memory.BoxedPrimitivesInspection;
import com.alvero.ui.inspections.memory.DuplicateArraysInspection;
import com.alvero.ui.inspections.memory.DuplicateCollectionsInspection;
import com.alvero.ui.inspections.memory.DuplicateKeysInspection;
import com.alvero.ui.inspections.memory.DuplicateObjectsInspection;
import com.alvero.ae.inspection.heap.DuplicateStringsInspection;
import com.alvero.ui.inspections.memory.DuplicateWrappersInspection;
import com.alvero.ui.inspections.memory.EmptyArraysInspection;
import com.alvero.ae.v.inspections.HighlyReferencedInspection;
import com.alvero.ui.inspections.memory.LargeCollectionsInspection;
import com.alvero.ae.v.inspections.SameElementArrayInspection;
import com.alvero.ui.inspections.memory.SingletonCollectionsInspection;
import com.alvero.ui.inspections.memory.StaticFieldsInspection;
import com.alvero.ui.inspections.memory.ThreadLocalsInspection;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.Icons;
import com.alvero.util.InspectionRunner;
import com.alvero.support.UnexpectedValueException;
import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.memory.IdSet;
import com.alvero.NamedThread;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.ui.CellRenderer;
import com.alvero.ui.DescriptionPanel;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpEntry;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.SectionLabel;
import com.alvero.ui.SplitPane;
import com.alvero.ui.Spacer;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyles;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.TreeSupport;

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

public final class InspectionPanel extends JPanel {
  /**
   * Shared key for the placeholder shown when zero or several inspections are selected.
   * descriptionViews and cards have an entry under it, but optionPanels does not, so every option
   * panel is hidden for it.
   */
  private static final String NO_SELECTION_KEY = "no-selection";
  /**
   * Client-property key whose presence marks a description scroll pane that has already been reset
   * to its top.
   */
  private static final String ALREADY_SCROLLED_KEY = "already-scrolled";

  private final @NotNull Session project;
  private final @NotNull TreeView<InspectionNode> inspectionTree;
  /**
   * Only the groups built in the constructor, in insertion order. This is also the order in which
   * Run All executes their inspections.
   */
  private final InspectionGroup[] groups;
  /**
   * Every inspection of every group, flattened group by group. Run All passes this exact array to
   * the runner.
   */
  private final Inspection[] inspections;
  private final RunButtonPanel runButtons;
  /**
   * Description component for each inspection id, plus the NO_SELECTION_KEY placeholder. The
   * selection handler insists on an entry for any key it looks up.
   */
  private final @NotNull HashMap<String, JComponent> descriptionViews = new HashMap<>();
  /**
   * Wrapped options panel, only for inspections whose createOptionsPanel returned non-null.
   */
  private final @NotNull HashMap<String, JComponent> optionPanels = new HashMap<>();
  /**
   * Its stopped flag is the panel's only running state. setRunning and isRunning both go through
   * it.
   */
  public final @NotNull InspectionRunner runner = new InspectionRunner();

  public InspectionPanel(@NotNull Session project, @NotNull DatabaseTable table, @Nullable IdSet treeState,
                         boolean ioInspections) {
    super(new BorderLayout());
    this.project = project;

    Accessibility.apply(this);

    // Puts the runner into the stopped state before any button exists, so the first call to
    // updateButtons shows Run enabled and Stop disabled.
    setRunning(false);

    runButtons = new RunButtonPanel();

    {
      ProfilingSettings settings = project.getSettings();
      ArrayList<InspectionGroup> list = new ArrayList<>();

      // Without a tree state, none of the memory inspections are created. If ioInspections is also
      // false, the tree is empty and Run All has nothing to run.
      if (treeState != null) {
        GroupIcon memoryIcon = settings.memoryIcon;
        list.add(new InspectionGroup("Duplicate objects as a whole", memoryIcon,
                                     new DuplicateObjectsInspection(project, table, treeState, this),
                                     new DuplicateCollectionsInspection(project, table, treeState, this),
                                     new DuplicateWrappersInspection(project, table, treeState, this)
        ));
        list.add(new InspectionGroup("Data duplication inside objects", memoryIcon,
                                     new DuplicateStringsInspection(project, table, treeState, this),
                                     new DuplicateArraysInspection(project, table, treeState, this),
                                     new DuplicateKeysInspection(project, table, treeState, this),
                                     new SameElementArrayInspection(project, table, treeState, this)
        ));
        list.add(new InspectionGroup("Other memory oddities", memoryIcon,
                                     new EmptyArraysInspection(project, table, treeState, this),
                                     new BoxedPrimitivesInspection(project, table, treeState, this),
                                     new LargeCollectionsInspection(project, table, treeState, this),
                                     null,
                                     new HighlyReferencedInspection(project, table, treeState, this),
                                     new SingletonCollectionsInspection(project, table, treeState, this),
                                     null,
                                     new ThreadLocalsInspection(project, table, treeState, this),
                                     new StaticFieldsInspection(project, table, treeState, this),
                                     null
        ));
      }
      // The I/O inspections are built without treeState; they take only the session, the table and
      // this panel.
      if (ioInspections) {
        GroupIcon ioIcon = settings.ioIcon;
        list.add(new InspectionGroup("File Access", ioIcon,
                                     new FilesNotClosed(project, table, this),
                                     new FilesClosedInFinalizer(project, table, this),
                                     new FilesNotUsed(project, table, this),
                                     null,
                                     null
        ));
        list.add(new InspectionGroup("Sockets", ioIcon,
                                     new SocketsNotUsed(project, table, this),
                                     new SocketsClosedInFinalizer(project, table, this),
                                     new SocketsNotClosed(project, table, this)
        ));
        list.add(new InspectionGroup("Databases", ioIcon,
                                     new DatabasesNotClosed(project, table, this),
                                     new DatabasesClosedInFinalizer(project, table, this),
                                     null,
                                     null,
                                     null
        ));
      }
      // The flatten must run after every group is built. Each group's children are already copied
      // into its own array by then.
      groups = list.toArray(new InspectionGroup[0]);
      inspections = Arrays.stream(groups).flatMap((group) -> Arrays.stream(group.inspections))
        .toArray(Inspection[]::new);
    }

    //----------------------------------------------------------------------

    inspectionTree = new TreeBuilder<InspectionNode>()
      .setModel(new InspectionTreeModel(groups))
      .setStateStore(project.getStore(), "inspections")
      .build();
    // A 10x10 preferred and minimum size keep the tree's content from setting the size of its half
    // of the vertical split.
    TreeViewPanel treePanel = new TreeViewPanel(inspectionTree);
    treePanel.setPreferredSize(new Dimension(10, 10));
    treePanel.setMinimumSize(new Dimension(10, 10));

    SplitPane vSplit = new SplitPane(SplitPane.Orientation.TOP_AND_BOTTOM);
    // The tree gets 0.6 of the left column's height. Run buttons, options and description share
    // the rest below it.
    vSplit.setProportion(0.6);
    vSplit.setFirst(treePanel);

    JPanel descriptionContainer;
    JPanel optionsContainer;
    {
      GridBuilder gb = new GridBuilder();
      // The buttons are wrapped so they sit at the top-left at their natural size instead of
      // filling the grid cell.
      gb.add(wrapNorthWest(runButtons)).setTopGap(5).setLeftGap(DEFAULT_GAP).setBottomGap(5);
      optionsContainer = new JPanel(new GridBagLayout());
      gb.add(optionsContainer);
      descriptionContainer = new JPanel(new GridBagLayout());
      gb.addRow(descriptionContainer).setTopGap(10).setLeftGap(DEFAULT_GAP).setRightGap(10);
      vSplit.setSecond(gb.build());
    }


    DescriptionPanel cards = new DescriptionPanel();
    SplitPane hSplit = new SplitPane(SplitPane.Orientation.LEFT_AND_RIGHT);
    hSplit.setFirst(vSplit);
    hSplit.setSecond(cards);
    // The left column takes one third of the width, and the inspection cards take the rest.
    hSplit.setProportion(.33);

    // Builds every per-inspection view once, up front. Selection later only swaps or toggles these
    // components and never creates new ones. A repeated id would replace the earlier entry in each
    // map.
    for (Inspection inspection : inspections) {
      String id = inspection.getId();
      // A read-only, word-wrapped text area that cannot take focus, holding the inspection's
      // description.
      JTextArea area = ComponentUtils.createTextArea();
      area.setFocusable(false);
      area.setEditable(false);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      area.setText(inspection.getDescription());
      TextScrollPane descComponent = new TextScrollPane(area);
      // The area is told to fill the viewport of its scroll pane.
      descComponent.fillViewport = true;
      descriptionViews.put(id, descComponent);

      // The raw options panel is framed with a section title and a spacer, and only the framed
      // version is stored and added.
      JPanel optPanel = inspection.createOptionsPanel();
      if (optPanel != null) {
        GridBuilder gb = new GridBuilder();
        gb.add(new SectionLabel("Options (applied on inspection run)")).setTopGap(5).setLeftGap(DEFAULT_GAP);
        gb.add(new Spacer()).setTopGap(5).setLeftGap(DEFAULT_GAP).setRightGap(5);
        gb.addRow(optPanel).setTopGap(10).setLeftGap(DEFAULT_GAP);
        optPanel = gb.build();
        optionPanels.put(id, optPanel);
        // All option panels share one cell; only the selected inspection's panel is shown
        optPanel.setVisible(false);
        optionsContainer.add(optPanel,
                             new GridConstraints(0, 0, 1, 1, 1, 1, CENTER, BOTH, new Insets(0, 0, 0, 0)));
      }
      cards.put(id, inspection);
    }

    // The placeholder label is created twice because a Swing component can have only one parent.
    // One copy goes to the description area and one to the card area.
    descriptionViews.put(NO_SELECTION_KEY, ComponentUtils.createLabel("Select inspection"));
    cards.put(NO_SELECTION_KEY, ComponentUtils.createLabel("Select inspection"));

    // Runs on every tree selection change and keeps the description, option panel, card and
    // buttons matching the selected node.
    TreeSelectionHandler<InspectionNode> selectionHandler = new TreeSelectionHandler<InspectionNode>(inspectionTree) {
      @Override
      protected void onSelect(@Nullable InspectionNode node) {
        Inspection[] inspectionArr = getSelectedInspections();
        // Only a single inspection gets its own views. For example, selecting the Sockets group
        // gives three inspections, so the key falls back to NO_SELECTION_KEY and "Select
        // inspection" is shown. A group with exactly one inspection would show that inspection.
        Inspection inspection = inspectionArr.length == 1 ? inspectionArr[0] : null;
        String selectedComponentKey = inspection != null ? inspection.getId() : NO_SELECTION_KEY;

        // The description cell holds just one component at a time, so the previous view is removed
        // before the new one is added.
        descriptionContainer.removeAll();
        JComponent descComponent = Checks.checkNotNull(descriptionViews.get(selectedComponentKey));
        descriptionContainer.add(descComponent,
                                 new GridConstraints(0, 0, 1, 1, 1, 1, CENTER, BOTH, new Insets(0, 0, 0, 0)));

        // Null for the placeholder or for an inspection without options. In that case the loop
        // below hides every option panel.
        JComponent optPanel = optionPanels.get(selectedComponentKey);
        for (Component c : optionsContainer.getComponents()) {
          c.setVisible(c == optPanel);
        }

        cards.show(selectedComponentKey);

        // Run Selected depends on the new selection, so the buttons must be refreshed after every
        // change.
        runButtons.updateButtons();

        // Scroll a description to its top only the first time it is shown
        for (int i = 0; i < descriptionContainer.getComponentCount(); i++) {
          // Only a visible scroll pane is considered. Once marked, it keeps whatever position the
          // user scrolled to when selected again.
          Component c = descriptionContainer.getComponent(i);
          if (c instanceof JScrollPane && c.isVisible()) {
            JScrollPane scrollPane = (JScrollPane)c;
            if (scrollPane.getClientProperty(ALREADY_SCROLLED_KEY) == null) {
              scrollPane.putClientProperty(ALREADY_SCROLLED_KEY, ALREADY_SCROLLED_KEY);
              scrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
          }
        }
        // Components were removed, added and re-shown in this handler, so the whole panel is
        // repainted.
        InspectionPanel.this.repaint();
      }
    };
    TreeSupport.install(inspectionTree, Actions.get(Actions.Action.EXPAND_COLLAPSE_ALL));
    inspectionTree.setExpandIcon(ProfilingSettings.expandIcon);
    inspectionTree.setCollapseIcon(ProfilingSettings.collapseIcon);
    inspectionTree.setRootVisible(false);
    inspectionTree.setShowsRootHandles(true);
    // The model is loaded before single selection is set and before the handler loads, so the
    // handler starts with the group nodes already present.
    inspectionTree.reload();
    inspectionTree.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    selectionHandler.load();

    //----------------------------------------------------------------------

    add(hSplit, BorderLayout.CENTER);

    // Registers a help entry for this panel.
    Bindings.register(this, new HelpEntry(MenuIcons.INSPECTIONS, "Inspections: recognize typical problems"));
  }

  /**
   * Selects the inspection in the tree only if it is, by identity, a child of one of this panel's
   * groups. For any other inspection the method does nothing.
   */
  void select(@NotNull Inspection inspection) {
    for (InspectionGroup group : groups) {
      for (Inspection inspection1 : group.inspections) {
        if (inspection1 == inspection) {
          inspectionTree.selectNode(inspection);
          return;
        }
      }
    }
  }

  /**
   * Gives one inspection for an inspection node, the group's own children for a group node, and an
   * empty array otherwise. The group case returns the group's internal array itself, so callers
   * must not change it.
   */
  private @NotNull Inspection[] getSelectedInspections() {
    InspectionNode node = inspectionTree.getSelectedNode();
    if (node instanceof Inspection) {
      return new Inspection[] {(Inspection)node};
    } else if (node instanceof InspectionGroup) {
      return ((InspectionGroup)node).inspections;
    }
    return new Inspection[0];
  }

  @Override
  public void removeNotify() {
    setRunning(false);
    super.removeNotify();
  }

  private final class RunButtonPanel extends JPanel {
    public final @NotNull JButton runAllButton;
    public final @NotNull JButton runSelectedButton;
    public final @NotNull JButton stopButton;

    public RunButtonPanel() {
      super(new GridBagLayout());
      {
        runAllButton = SwingUtils.createButton("Run All{A}");
        runAllButton.setIcon(project.getSettings().runAllIcon);
        runAllButton.setFocusable(false);
        add(runAllButton, new GridConstraints(0, 0, 1, 1, 0, 0, CENTER, BOTH, new Insets(0, 0, 0, 10)));

        // Runs the given inspections one after another until the panel is stopped
        Consumer<Inspection[]> r = inspections -> {
          for (Inspection inspection : inspections) {
            inspection.reset();
          }
          new NamedThread("YJP-InspectionBunch") {
            @Override
            public void run() {
              for (int i = 0; i < inspections.length; i++) {
                Inspection inspection = inspections[i];
                // The flag passed to start is true only for the last inspection of the batch. The
                // worker waits for each returned thread to end before starting the next.
                Thread thread = inspection.start(i == inspections.length - 1);
                try {
                  // An interrupt only ends the wait early. The loop then goes on to the running
                  // check.
                  thread.join();
                } catch (InterruptedException ignored) {
                }
                // The running check happens only between inspections. Stop therefore ends a batch
                // after the current inspection's thread finishes, and the rest are skipped.
                if (!InspectionPanel.this.isRunning())
                  return;
              }
            }
          }.start();
        };
        runAllButton.addActionListener(event -> r.accept(inspections));

        ProfilingSettings settings = project.getSettings();
        runSelectedButton = SwingUtils.createButton("Run Selected{R}");
        runSelectedButton.setIcon(settings.runSelectedIcon);
        runSelectedButton.setFocusable(false);
        add(runSelectedButton, new GridConstraints(1, 0, 1, 1, 0, 0, CENTER, BOTH, new Insets(0, 0, 0, 10)));
        // Selecting a group runs all of its inspections. With nothing runnable selected, the empty
        // array starts a worker that ends at once.
        runSelectedButton.addActionListener(event -> r.accept(getSelectedInspections()));

        stopButton = SwingUtils.createButton("Stop");
        stopButton.setIcon(settings.stopIcon);
        stopButton.setFocusable(false);
        add(stopButton, new GridConstraints(2, 0, 1, 1, 0, 0, CENTER, BOTH, new Insets(0, 0, 0, 10)));
        // Stop only sets the runner to stopped. It does not interrupt the inspection that is in
        // progress.
        stopButton.addActionListener(event -> setRunning(false));

        // An empty label in a fourth row takes up the leftover vertical space so the three buttons
        // stay packed at the top.
        add(new JLabel(), new GridConstraints(3, 0, 1, 1, 1, 0, CENTER, BOTH));
      }
    }

    /**
     * While running, only Stop is enabled. Otherwise Run All is always enabled, and Run Selected
     * is enabled when the selection yields at least one inspection.
     */
    public void updateButtons() {
      if (isRunning()) {
        runSelectedButton.setEnabled(false);
        runAllButton.setEnabled(false);
        stopButton.setEnabled(true);
      } else {
        runSelectedButton.setEnabled(getSelectedInspections().length > 0);
        runAllButton.setEnabled(true);
        stopButton.setEnabled(false);
      }
    }

    @Override
    public void removeNotify() {
      setRunning(false);
      super.removeNotify();
    }
  }

  /**
   * Left gap shared by the run buttons, the option panel frame and the description.
   */
  private static final int DEFAULT_GAP = 7;

  /**
   * Public entry so that code outside this panel can refresh the button states.
   */
  public void updateButtons() {
    runButtons.updateButtons();
  }

  /**
   * Running and stopped are the two sides of one flag. For example, setRunning(false) calls
   * setStopped(true), and isRunning then returns false.
   */
  public void setRunning(boolean running) {
    runner.setStopped(!running);
  }

  private static JComponent wrapNorthWest(JComponent c) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(c, new GridConstraints(0, 0, 1, 1, 1, 1, NORTHWEST, NONE));
    return panel;
  }


  /**
   * A tree node holding a title, an icon and its child inspections. It has no children beyond
   * those inspections.
   */
  private static final class InspectionGroup implements InspectionNode {
    private final String title;
    private final Inspection[] inspections;
    private final Icon icon;

    public InspectionGroup(@NotNull String title, @NotNull Icon icon, @NotNull Inspection... inspections) {
      this.title = title;
      this.icon = icon;
      // The varargs array is copied without its null entries, so later changes to the caller's
      // array do not alter the group's children.
      this.inspections = ArrayUtils.copyOf(inspections);
    }
  }


  /**
   * A two-level tree model with the groups at the root and their inspections as leaves. It has one
   * column for names and one for problem counts.
   */
  private static final class InspectionTreeModel extends TreeModelBase {
    private final InspectionGroup[] groups;

    public InspectionTreeModel(InspectionGroup[] groups) {
      super(InspectionNode.EMPTY_ARRAY);
      this.groups = groups;
      {
        addColumn(
          new ColumnSpec<InspectionNode>(
            "Inspection", Icons.inspectionIcon(), new GroupRenderer()));
        addColumn(
          new ColumnSpec<InspectionNode>(
            "Problems", Icons.inspectionIcon(), new CountRenderer(),
            "Number of potential problems found"));
      }
    }

    protected @NotNull InspectionNode[] getRootGroups() {
      return groups;
    }

    protected @NotNull InspectionNode[] getChildrenOf(@NotNull InspectionNode node) {
      // Only groups have children. Inspections and any other node are leaves.
      if (node instanceof InspectionGroup group) {
        return group.inspections;
      }
      return InspectionNode.EMPTY_ARRAY;
    }

    @Override
    protected @NotNull Object[] getChildren(final @NotNull Object parent) {
      return getChildrenOf((InspectionNode)parent);
    }

    @Override
    protected @NotNull Object[] getRootChildren() {
      return getRootGroups();
    }

    /**
     * Draws the name column: a group gets its icon at default scale and its title, and an
     * inspection gets its title only. Any other node type throws.
     */
    private static final class GroupRenderer extends CellRenderer<InspectionNode> {
      @Override
      protected void updateLabel(@NotNull TreeNode<? extends InspectionNode> treeNode) {
        InspectionNode node = treeNode.value;
        if (node instanceof InspectionGroup group) {
          setIcon(group.icon);
          setIconScale(Scale.DEFAULT);
          setText(group.title);
        } else if (node instanceof Inspection inspection) {
          setText(inspection.getTitle());
        } else {
          throw new UnexpectedValueException(node);
        }
      }
    }

    /**
     * Draws the problem-count column from the inspection's state and count. Group rows get no
     * text, and any other node type goes to Icons.unreachable.
     */
    private static final class CountRenderer extends CellRenderer<InspectionNode> {
      @Override
      protected void updateLabel(@NotNull TreeNode<? extends InspectionNode> treeNode) {
        InspectionNode alpha = treeNode.value;
        if (alpha instanceof Inspection inspection) {
          switch (inspection.state) {
            case NOT_CALCULATED: {
              setText("Not run yet");
              break;
            }
            case IN_PROGRESS: {
              setText("Analyzing...");
              break;
            }
            case COMPLETED: {
              // A zero count is drawn with the ZERO style instead of the plain number format.
              if (inspection.problemCount == 0) {
                setText("0", TextStyles.ZERO);
              } else {
                setText(Numbers.format(inspection.problemCount));
              }
              break;
            }
            case STOPPED: {
              setText("Stopped", TextStyles.STOPPED);
              break;
            }
          }
        } else if (!(alpha instanceof InspectionGroup)) {
          Icons.unreachable();
        }
      }
    }
  }

  /**
   * True while the runner is not stopped. Updating the buttons, the batch loop and the Stop button
   * all rely on this single check.
   */
  public boolean isRunning() {
    return !runner.isStopped();
  }

  public @NotNull InspectionRunner getRunner() {
    return runner;
  }

  /**
   * Repaints only the tree, for example after inspection counts or states change.
   */
  public void repaintTree() {
    inspectionTree.repaint();
  }
}
