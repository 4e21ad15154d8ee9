/*
 * Builds a Swing view for choosing and running inspections. The left column has a tree of
 * inspection groups, and below it the run controls, the selected inspection's options and its
 * description text. The right side is a card panel that shows the selected inspection panel
 * itself. Memory groups are added only when a heap marker is given, and system-event groups only
 * when includeSystemGroups is set. Tree selection decides which description, options panel and
 * card are shown. The Run buttons start one background thread that runs inspections in sequence.
 * The running flag is held in a FreezeGuard, where frozen means not running; Stop and removal from
 * the component hierarchy clear it.
 */
package com.alvero.ak.inspections;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.Fill;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ui.table.SelectionListener;
import com.alvero.ak.table.CellState;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.Padding;
import com.alvero.ui.IconSet;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.Style;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.CardPanel;
import com.alvero.ui.SectionTitle;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.Position;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.icon.ImageSet;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.httpsession.DeepestObjectsInspection;
import com.alvero.ak.httpsession.DirectBuffersInspection;
import com.alvero.ak.httpsession.DuplicateObjectsInspection;
import com.alvero.ak.httpsession.DuplicateStringsInspection;
import com.alvero.ak.httpsession.ArraySameElementsInspection;
import com.alvero.ak.httpsession.HashMapDistributionInspection;
import com.alvero.ak.httpsession.HighlyReferencedInspection;
import com.alvero.ak.httpsession.HttpSessionSerializationInspection;
import com.alvero.ak.httpsession.SparseArraysInspection;
import com.alvero.ak.httpsession.SparsePrimitiveArraysInspection;
import com.alvero.ak.httpsession.ThreadLocalInspection;
import com.alvero.ak.httpsession.ZeroLengthArrayInspection;
import com.alvero.ui.inspections.httpsession.DataDuplicationInspection;
import com.alvero.ui.inspections.httpsession.ObjectOddityInspection;
import com.alvero.ui.inspections.httpsession.LeakInspection;
import com.alvero.ui.inspections.httpsession.ReferenceLeakInspection;
import com.alvero.ui.inspections.httpsession.SerializedFieldsInspection;
import com.alvero.ui.inspections.httpsession.ArrayOddityInspection;
import com.alvero.ui.inspections.httpsession.RetentionInspection;
import com.alvero.ui.inspections.httpsession.StringOddityInspection;
import com.alvero.ui.inspections.httpsession.SerializationInspection;
import com.alvero.ui.inspections.httpsession.FieldOddityInspection;
import com.alvero.ui.inspections.httpsession.CollectionOddityInspection;
import com.alvero.ak.s.b.files.FilesNotClosed;
import com.alvero.ak.s.b.files.FilesClosedInFinalizer;
import com.alvero.ak.s.b.files.FilesNotUsed;
import com.alvero.ak.s.b.files.FilesFailedToOpen;
import com.alvero.ak.s.b.files.DirectoryStreamNotClosed;
import com.alvero.ak.s.b.sockets.SocketNotUsed;
import com.alvero.ak.s.b.sockets.SocketClosedInFinalizer;
import com.alvero.ak.s.b.sockets.SocketNotClosed;
import com.alvero.ui.inspections.events.databases.ConnectionsNotClosed;
import com.alvero.ak.s.b.sqlinspections.StatementsNotClosed;
import com.alvero.ui.inspections.events.databases.ResultSetsNotClosed;
import com.alvero.ak.s.b.sqlinspections.ConnectionsClosedInFinalizer;
import com.alvero.ak.s.b.sqlinspections.StatementsClosedInFinalizer;
import com.alvero.ak.s.b.threads.ThreadNotStartedRule;
import com.alvero.ak.s.b.threads.AnonymousThreadRule;
import com.alvero.ak.s.b.threads.NonUniqueThreadNameRule;
import com.alvero.ak.s.b.awt.LongAwtEventRule;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.FreezeGuard;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.NamedThread;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inspection titles are the shared keys across descriptions, optionPanels and the card panel. Each
 * title therefore has to be unique: a repeated title makes the later inspection's entries replace
 * the earlier ones in both maps.
 */
public final class InspectionPanel2 extends JPanel {
  /**
   * Key used when the selection is not exactly one inspection, for example nothing selected or a
   * group with several members. It has a description and a card, but no entry in optionPanels.
   */
  private static final String NO_SELECTION = "no-selection";
  /**
   * Client property name and value that mark a scroll pane already reset to the top, so the reset
   * happens only on its first display.
   */
  private static final String ALREADY_SCROLLED = "already-scrolled";

  @NotNull
  private final AppComponent2 session;

  @NotNull
  private final DataView<Inspectable> tree;

  /**
   * Groups in tree order; memory groups come before system groups when both are present.
   */
  private final InspectionGroup[] groups;
  /**
   * Every inspection from all groups, flattened in group order; Run All executes them in exactly
   * this order.
   */
  private final InspectionPanel[] inspections;
  private final ActionPanel runButtons;

  /**
   * Description component per inspection title, plus the NO_SELECTION placeholder; showSelection
   * looks keys up here.
   */
  @NotNull
  private final HashMap<String, JComponent> descriptions = new HashMap<>();

  /**
   * Wrapped options panel per inspection title. It holds only inspections whose getOptionsPanel
   * returned non-null, so lookups for the others yield null.
   */
  @NotNull
  private final HashMap<String, JComponent> optionPanels = new HashMap<>();

  /**
   * Frozen means idle: setRunning and isRunning invert the flag, so a fresh guard is forced into
   * the frozen state by the constructor.
   */
  @NotNull
  public final FreezeGuard runner = new FreezeGuard();

  private static final int DEFAULT_GAP = 7;

  public InspectionPanel2(@NotNull AppComponent2 session, @NotNull Database database,
                          @Nullable HeapMarker heapMarker, boolean includeSystemGroups) {
    super(new BorderLayout());
    this.session = session;
    UsageStatistics.register(this);
    // Forces the idle state before any button or listener exists, so the first updateButtons call
    // sees a non-running panel.
    setRunning(false);
    runButtons = new ActionPanel();

    IconSet iconSet = session.getThreadPool();

    final ArrayList<InspectionGroup> groupList = new ArrayList<>();
    // Without a heap marker none of the five memory groups are created. With a null marker and
    // includeSystemGroups false, the tree is empty and Run All starts a thread that runs nothing.
    if (heapMarker != null) {
      ImageSet memoryIcon = iconSet.memoryIcon;
      groupList.add(new InspectionGroup("Duplicate objects as a whole",
                                        memoryIcon,
                                        new DuplicateStringsInspection(session, database, heapMarker, this),
                                        new DuplicateObjectsInspection(session, database, heapMarker, this),
                                        new ZeroLengthArrayInspection(session, database, heapMarker, this)));
      groupList.add(new InspectionGroup("Data duplication inside objects",
                                        memoryIcon,
                                        new DataDuplicationInspection(session, database, heapMarker, this),
                                        new SparseArraysInspection(session, database, heapMarker, this),
                                        new SparsePrimitiveArraysInspection(session, database, heapMarker, this),
                                        new ArraySameElementsInspection(session, database, heapMarker, this)));
      groupList.add(new InspectionGroup("Possible leaks",
                                        memoryIcon,
                                        new LeakInspection(session, database, heapMarker, this),
                                        new RetentionInspection(session, database, heapMarker, this),
                                        new ThreadLocalInspection(session, database, heapMarker, this),
                                        new ReferenceLeakInspection(session, database, heapMarker, this)));
      groupList.add(new InspectionGroup("Serialization problems",
                                        memoryIcon,
                                        new SerializationInspection(session, database, heapMarker, this),
                                        new SerializedFieldsInspection(session, database, heapMarker, this),
                                        new HttpSessionSerializationInspection(session, database, heapMarker, this)));
      // The null argument between FieldOddityInspection and DeepestObjectsInspection is dropped by
      // the InspectionGroup constructor, so this group lists 9 of its 10 arguments.
      groupList.add(new InspectionGroup("Other memory oddities",
                                        memoryIcon,
                                        new ObjectOddityInspection(session, database, heapMarker, this),
                                        new HashMapDistributionInspection(session, database, heapMarker, this),
                                        new CollectionOddityInspection(session, database, heapMarker, this),
                                        new ArrayOddityInspection(session, database, heapMarker, this),
                                        new HighlyReferencedInspection(session, database, heapMarker, this),
                                        new StringOddityInspection(session, database, heapMarker, this),
                                        new FieldOddityInspection(session, database, heapMarker, this),
                                        null,
                                        new DeepestObjectsInspection(session, database, heapMarker, this),
                                        new DirectBuffersInspection(session, database, heapMarker, this)));
    }
    // System groups are built from the database alone and take no heap marker.
    if (includeSystemGroups) {
      ImageSet systemIcon = iconSet.eventsIcon;
      groupList.add(new InspectionGroup("File Access",
                                        systemIcon,
                                        new FilesNotClosed(session, database, this),
                                        new FilesClosedInFinalizer(session, database, this),
                                        new FilesNotUsed(session, database, this),
                                        new FilesFailedToOpen(session, database, this),
                                        new DirectoryStreamNotClosed(session, database, this)));
      groupList.add(new InspectionGroup("Sockets",
                                        systemIcon,
                                        new SocketNotUsed(session, database, this),
                                        new SocketClosedInFinalizer(session, database, this),
                                        new SocketNotClosed(session, database, this)));
      groupList.add(new InspectionGroup("Databases",
                                        systemIcon,
                                        new ConnectionsNotClosed(session, database, this),
                                        new StatementsNotClosed(session, database, this),
                                        new ResultSetsNotClosed(session, database, this),
                                        new ConnectionsClosedInFinalizer(session, database, this),
                                        new StatementsClosedInFinalizer(session, database, this)));
      groupList.add(new InspectionGroup("Threads",
                                        systemIcon,
                                        new ThreadNotStartedRule(session, database, this),
                                        new AnonymousThreadRule(session, database, this),
                                        new NonUniqueThreadNameRule(session, database, this)));
      groupList.add(new InspectionGroup("User Interface",
                                        systemIcon,
                                        new LongAwtEventRule(session, database, this)));
    }

    // Arrays are fixed here; groups and inspections are final, and nothing below adds to them.
    groups = groupList.toArray(new InspectionGroup[0]);
    // Example: groups with 3 and 5 members flatten to an 8-element array, with the first group's 3
    // entries first.
    inspections = Arrays.stream(groups).flatMap(g -> Arrays.stream(g.inspections)).toArray(InspectionPanel[]::new);
    // The tree model reads groups directly; "inspections" names the settings entry under the
    // session registry.
    tree = new ViewBuilder<>().withModel(new InspectionTreeModel(groups)).withSettings(session.getRegistry(), "inspections").build();
    TableScrollPane treePanel = new TableScrollPane(tree);
    // Tiny preferred and minimum sizes keep the tree's content size from dictating how much room
    // its area gets.
    treePanel.setPreferredSize(new Dimension(10, 10));
    treePanel.setMinimumSize(new Dimension(10, 10));
    SplitPanel splitPane = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
    splitPane.setDefaultProportion(0.6);
    splitPane.setFirstComponent(treePanel);
    GridBuilder lowerPanel = new GridBuilder();
    // Run controls sit first, pinned top-left by wrapInPanel; the options area follows, and the
    // description area takes the remaining space.
    lowerPanel.add(wrapInPanel(runButtons)).insetTop(5).insetLeft(7).insetBottom(5);
    // Shared host for every inspection's options panel; all of them occupy one cell and visibility
    // picks the shown one.
    JPanel optionsPanel = new JPanel(new GridBagLayout());
    lowerPanel.add(optionsPanel);
    // Holds exactly one component at a time; showSelection clears it and adds the current
    // description.
    JPanel descritpionPanel = new JPanel(new GridBagLayout());
    lowerPanel.addFilling(descritpionPanel).insetTop(10).insetLeft(7).insetRight(10);
    splitPane.setSecondComponent(lowerPanel.toPanel());

    // Right-hand cards, one per inspection title plus NO_SELECTION, each showing the inspection
    // panel itself.
    CardPanel descriptionsPanels = new CardPanel();
    SplitPanel leftRightPane = new SplitPanel(SplitPanel.Orientation.LEFT_AND_RIGHT);
    leftRightPane.setFirstComponent(splitPane);
    leftRightPane.setSecondComponent(descriptionsPanels);
    leftRightPane.setDefaultProportion(0.33);

    // Builds per-inspection UI once, up front; inspections added later would have no description,
    // card or options entry.
    for (InspectionPanel inspection : inspections) {
      // getTitleOrThrow supplies the key for all three lookups, so every inspection must have a
      // title at this point.
      String title = inspection.getTitleOrThrow();
      // Read-only, unfocusable, word-wrapped text so the description reflows to the column width.
      JTextArea area = SwingUtils.createDefaultTextArea();
      area.setFocusable(false);
      area.setEditable(false);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      area.setText(inspection.getDescription());
      PanelWrapper panel = new PanelWrapper(area);
      panel.borderless = true;
      descriptions.put(title, panel);
      // A null options panel means the inspection has no options; it then gets no entry in
      // optionPanels and nothing in the shared host.
      JPanel optionPanel = inspection.getOptionsPanel();
      if (optionPanel != null) {
        GridBuilder panel2 = new GridBuilder();
        panel2.add(new SectionTitle("Options (applied on inspection run)")).insetTop(5).insetLeft(7);
        panel2.add(new Padding()).insetTop(5).insetLeft(7).insetRight(5);
        panel2.addFilling(optionPanel).insetTop(10).insetLeft(7);
        // The raw options panel is replaced by its titled wrapper, and the wrapper is what gets
        // stored and toggled.
        optionPanel = panel2.toPanel();
        optionPanels.put(title, optionPanel);
        // Hidden until selected; showSelection makes at most one wrapper visible.
        optionPanel.setVisible(false);
        // Every wrapper uses the same cell (0,0), which works only because exactly one or none is
        // visible at a time.
        optionsPanel.add(optionPanel,
                         new GridConstraints(0, 0, 1, 1, 1.0, 1.0,
                                             Position.CENTER, Fill.BOTH,
                                             new Insets(0, 0, 0, 0)));
      }
      // The card for this title is the inspection panel itself, so selecting it in the tree shows
      // its results on the right.
      descriptionsPanels.addCard(title, inspection);
    }
    // The description and the card for NO_SELECTION are two separate placeholder panels, because
    // one component cannot sit in two containers.
    descriptions.put(NO_SELECTION, SwingUtils.createPanel("Select inspection"));
    descriptionsPanels.addCard(NO_SELECTION, SwingUtils.createPanel("Select inspection"));

    // Syncs the lower panels, the right card and the buttons with the tree selection.
    SelectionListener treeListener = new SelectionListener(tree) {
      @Override
      protected void onValueChanged(@Nullable Object newValue) {
        // The new value is cast but not used; showSelection re-reads the selection through
        // getSelectedInspections.
        showSelection((Inspectable)newValue);
      }

      protected void showSelection(@Nullable Inspectable newValue) {
        InspectionPanel[] panels = getSelectedInspections();
        // A group with one member counts as a single inspection. Selecting "User Interface", which
        // holds only LongAwtEventRule, shows that rule's description, options and card.
        InspectionPanel selectedPanel = (panels.length == 1) ? panels[0] : null;
        String newKey = (selectedPanel != null) ? selectedPanel.getTitleOrThrow() : NO_SELECTION;
        // Clears the previous description so the new one is the only child in its cell.
        descritpionPanel.removeAll();
        JComponent newComponent = descriptions.get(newKey);
        // Every title and NO_SELECTION were registered in the constructor, so a missing entry is
        // treated as a failure.
        if (newComponent == null) {
          Checks.fail();
        }
        descritpionPanel.add(newComponent,
                             new GridConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                 Position.CENTER, Fill.BOTH,
                                                 new Insets(0, 0, 0, 0)));

        // Null for NO_SELECTION or for inspections without options; the loop then hides every
        // wrapper, since none equals null.
        JComponent optionPanel = optionPanels.get(newKey);
        for (Component component : optionsPanel.getComponents()) {
          component.setVisible(component == optionPanel);
        }

        descriptionsPanels.showCard(newKey);
        // Run Selected depends on the selection, so the button states must be recomputed on every
        // change.
        runButtons.updateButtons();

        // scroll each description to the top the first time it is shown
        for (int i = 0; i < descritpionPanel.getComponentCount(); i++) {
          Component child = descritpionPanel.getComponent(i);
          if (child instanceof JScrollPane && child.isVisible()) {
            JScrollPane scrollpane = (JScrollPane)child;
            // The marker is set before scrolling, so later visits keep whatever scroll position
            // the user left.
            if (scrollpane.getClientProperty(ALREADY_SCROLLED) == null) {
              scrollpane.putClientProperty(ALREADY_SCROLLED, ALREADY_SCROLLED);
              scrollpane.getViewport().setViewPosition(new Point(0, 0));
            }
          }
        }

        InspectionPanel2.this.repaint();
      }
    };

    // Adds the expand/collapse-all actions to the tree.
    FileChooserHelper.addAction(tree, ExpandNodeAction.createActions(ExpandNodeAction.ExpandMode.EXPAND_COLLAPSE_ALL));
    tree.setExpandedIcon(IconSet.EXPANDED);
    tree.setCollapsedIcon(IconSet.COLLAPSED);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    // All groups are expanded first, then the level setting is applied.
    tree.expandAll();
    tree.setLevel(1);
    // Applies the listener once at construction, so the lower panels and cards reflect the tree's
    // initial state.
    treeListener.update();

    add(leftRightPane, BorderLayout.CENTER);

    ComponentContextFactory.attach(this, new ActionInfo(ActionKind.INSPECTIONS, "Inspections: recognize typical problems"));
  }

  /**
   * Selects the panel only if it belongs to one of this view's groups; a foreign panel is ignored
   * without error.
   */
  void selectInspection(@NotNull InspectionPanel panel) {
    for (InspectionGroup inspectionGroup : groups) {
      for (InspectionPanel inspectionPanel : inspectionGroup.inspections) {
        if (inspectionPanel == panel) {
          tree.select(panel);
          return;
        }

      }
    }
  }

  @NotNull
  private InspectionPanel[] getSelectedInspections() {
    // A single inspection gives a one-element array, and a group gives its own array rather than a
    // copy, so callers must not modify the result. Any other value, including no selection, gives
    // an empty array.
    Inspectable item = tree.getSelection();
    if (item instanceof InspectionPanel) {
      InspectionPanel[] single = new InspectionPanel[]{(InspectionPanel)item};
      if (single != null) {
        return single;
      }
    }
    else if (item instanceof InspectionGroup) {
      InspectionGroup group = (InspectionGroup)item;
      InspectionPanel[] groupInspections = group.inspections;
      if (groupInspections != null) {
        return groupInspections;
      }
    }
    else {
      return new InspectionPanel[0];
    }

    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public void removeNotify() {
    setRunning(false);
    super.removeNotify();
  }

  /**
   * The grid weights give the cell all the spare space, while Fill.NONE and NORTHWEST keep the
   * component at its preferred size in the top-left corner.
   */
  private static JComponent wrapInPanel(JComponent theComponent) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(theComponent, new GridConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                Position.NORTHWEST, Fill.NONE));
    return panel;
  }

  /**
   * Tree node for a titled, iconed set of inspections; its inspections array is also what Run
   * Selected uses for a selected group.
   */
  private static final class InspectionGroup implements Inspectable {
    private final String title;
    private final InspectionPanel[] inspections;
    private final Icon icon;

    public InspectionGroup(@NotNull String title, @NotNull Icon icon, @NotNull InspectionPanel... inspections) {
      this.title = title;
      this.icon = icon;
      // Null entries are filtered out, so rendering and running never see a null inspection from a
      // group.
      this.inspections = ArrayUtils.removeNulls(inspections);
    }
  }

  /**
   * Run All, Run Selected and Stop buttons. Their enabled states follow the outer running flag and
   * the current selection.
   */
  private final class ActionPanel extends JPanel {
    @NotNull
    public final JButton runAllButton;
    @NotNull
    public final JButton runSelectedButton;
    @NotNull
    public final JButton stopButton;

    public ActionPanel() {
      super(new GridBagLayout());
      this.runAllButton = ComponentUtils.createButton("Run All{A}");
      this.runAllButton.setIcon(session.getEnvironment().loadImage("/icons/start_all.png").getIcon(Theme.DEFAULT));
      this.runAllButton.setFocusable(false);
      // Buttons take consecutive cells with a 10-pixel right inset each; the trailing label with
      // weight 1.0 takes the leftover width so the buttons stay packed together.
      add(this.runAllButton,
          new GridConstraints(0, 0, 1, 1, 0.0, 0.0,
                              Position.CENTER, Fill.BOTH,
                              new Insets(0, 0, 0, 10)));

      // runs the given inspections one after another until stopped
      final Consumer<InspectionPanel[]> consumer = theInspections -> {
        // Options are applied on the calling thread, before the background thread starts, so each
        // run uses the options as set when the button was pressed.
        InspectionPanel[] toApply = theInspections;

        for (InspectionPanel inspection : toApply) {
          inspection.applyOptions();
        }

        (new NamedThread("YJP-InspectionBunch") {
          @Override
          public void run() {
            // Runs strictly one inspection at a time: each started thread is joined before the
            // next begins. Only the last inspection gets true from the index check; for 3
            // inspections the flags are false, false, true.
            for (int i = 0; i < theInspections.length; i++) {
              Thread thread = theInspections[i].startInspection(i == theInspections.length - 1);

              try {
                // An interrupt is swallowed, and the loop then checks the running flag as usual.
                thread.join();
              } catch (InterruptedException ignore) {
              }

              // The flag is checked only between inspections, so Stop takes effect once the
              // current one has ended.
              if (!isRunning()) {
                break;
              }
            }
          }
        }).start();
      };

      // Runs the full flattened list in group order, whatever the selection.
      this.runAllButton.addActionListener(actionEvent -> consumer.accept(inspections));

      IconSet set = session.getThreadPool();

      this.runSelectedButton = ComponentUtils.createButton("Run Selected{R}");
      this.runSelectedButton.setIcon(set.runIcon);
      this.runSelectedButton.setFocusable(false);
      add(this.runSelectedButton,
          new GridConstraints(1, 0, 1, 1, 0.0, 0.0,
                              Position.CENTER, Fill.BOTH,
                              new Insets(0, 0, 0, 10)));
      // With a group selected, this runs every inspection in that group.
      this.runSelectedButton.addActionListener(actionEvent -> consumer.accept(getSelectedInspections()));

      this.stopButton = ComponentUtils.createButton("Stop");
      this.stopButton.setIcon(set.stopIcon);
      this.stopButton.setFocusable(false);
      add(this.stopButton,
          new GridConstraints(2, 0, 1, 1, 0.0, 0.0,
                              Position.CENTER, Fill.BOTH,
                              new Insets(0, 0, 0, 10)));
      // Stop only clears the flag; the background loop notices it after the current join returns.
      this.stopButton.addActionListener(actionEvent -> setRunning(false));

      add(new JLabel(),
          new GridConstraints(3, 0, 1, 1, 1.0, 0.0,
                              Position.CENTER, Fill.BOTH));
    }

    /**
     * While running, both run buttons are disabled and only Stop is enabled. When idle, Run
     * Selected needs a non-empty selection, so it stays disabled with nothing selected.
     */
    public void updateButtons() {
      if (isRunning()) {
        this.runSelectedButton.setEnabled(false);
        this.runAllButton.setEnabled(false);
        this.stopButton.setEnabled(true);
      }
      else {
        this.runSelectedButton.setEnabled(getSelectedInspections().length > 0);
        this.runAllButton.setEnabled(true);
        this.stopButton.setEnabled(false);
      }
    }

    @Override
    public void removeNotify() {
      // The button panel may be removed separately from the outer panel, so it clears the running
      // flag as well.
      setRunning(false);
      super.removeNotify();
    }
  }

  /**
   * Two-level tree model: groups are roots and their inspections are leaves. Columns show each
   * node's name and its problem count.
   */
  private static final class InspectionTreeModel extends ObservedTree {
    @NotNull
    private final InspectionGroup[] groups;

    public InspectionTreeModel(InspectionGroup[] theGroups) {
      // Inspectable.EMPTY is passed to the superclass constructor as its root argument.
      super(Inspectable.EMPTY);
      groups = theGroups;
      addColumn(new Column<>("Inspection", MathUtils.defaultOrder(), new GroupNodeRenderer()));
      addColumn(new Column<>("Problems", MathUtils.defaultOrder(), new ProblemCountRenderer(), "Number of potential problems found"));
    }

    @NotNull
    protected Inspectable[] getGroups() {
      if (groups == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return groups;
    }

    @NotNull
    protected Inspectable[] getChildren(@NotNull Inspectable node) {
      if (node instanceof InspectionGroup) {
        InspectionGroup group = (InspectionGroup)node;
        if (group.inspections != null) {
          return group.inspections;
        }
      }
      else {
        Inspectable[] empty = Inspectable.EMPTY;
        if (empty != null) {
          return empty;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }

    @Override
    @NotNull
    protected Object[] getDefaultChildren(@NotNull Object node) {
      // Bridges the superclass's untyped call to the typed getChildren; nodes are assumed to be
      // Inspectable.
      Object[] result = getChildren((Inspectable)node);
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
      // The root level consists of the groups, in constructor order.
      Object[] result = getGroups();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    /**
     * Groups render as icon, standard gap, then title; inspections render their title only.
     */
    private static final class GroupNodeRenderer extends ColumnHtmlRenderer<Inspectable> {
      @Override
      protected void render(@NotNull CellState<? extends Inspectable> cell) {
        Inspectable object = cell.value;
        if (object instanceof InspectionGroup) {
          InspectionGroup group = (InspectionGroup)object;
          appendIcon(group.icon);
          appendGap(Dimens.ICON_GAP);
          appendText(group.title);
        }
        else if (object instanceof InspectionPanel) {
          InspectionPanel inspection = (InspectionPanel)object;
          appendText(inspection.getTitle());
        }
        else {
          // Any node other than a group or an inspection is rejected with an exception.
          throw new UnsupportedOsException(object);
        }

      }
    }

    /**
     * Groups render no text in this column; inspections render their state or their result count.
     */
    private static final class ProblemCountRenderer extends ColumnHtmlRenderer<Inspectable> {

      @Override
      protected void render(@NotNull CellState<? extends Inspectable> cell) {
        Inspectable object = (Inspectable)cell.value;
        if (object instanceof InspectionPanel) {
          InspectionPanel inspection = (InspectionPanel)object;
          // Text follows the inspection's state. Finished runs show the count, and stopped runs
          // show "Stopped" in the NO_TEXT style.
          switch (inspection.state) {
            case IN_PROGRESS:
              appendText("Analyzing...");
              break;
            case NOT_CALCULATED:
              appendText("Not run yet");
              break;
            case STOPPED:
              append("Stopped", Style.NO_TEXT);
              break;
            case COMPLETED:
              // A zero count is shown muted. Any other count goes through
              // ValueFormatter2.formatCount.
              if (inspection.resultCount == 0) {
                append("0", Style.MUTED_TEXT);
              }
              else {
                appendText(ValueFormatter2.formatCount(inspection.resultCount));
              }
          }
        }
        else if (!(object instanceof InspectionGroup)) {
          MathUtils.unreachable();
        }

      }
    }
  }

  /**
   * Public entry so inspections can refresh the buttons, for example when their running state
   * changes.
   */
  public void updateButtons() {
    runButtons.updateButtons();
  }

  /**
   * Example: setRunning(false) freezes the guard, so isRunning then returns false.
   */
  public void setRunning(boolean running) {
    runner.setFrozen(!running);
  }

  /**
   * Read by updateButtons and by the background run loop between inspections.
   */
  public boolean isRunning() {
    return !runner.isFrozen();
  }

  /**
   * Returns the same guard as the public runner field.
   */
  @NotNull
  public FreezeGuard getRunner() {
    if (runner == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return runner;
  }

  /**
   * Repaints the tree so the problem-count column reflects updated inspection states and counts.
   */
  public void repaintTree() {
    tree.repaint();
  }

}
