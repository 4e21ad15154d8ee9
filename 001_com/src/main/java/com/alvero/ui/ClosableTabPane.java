/*
 * Tab pane whose tabs carry a custom header (title, optional icon, optional close button),
 * remember the last focused component inside each tab, and move focus back to it when a tab is
 * selected or a neighbour is closed. A KeyboardFocusManager listener fills lastFocusedByTab, and
 * it is registered only between addNotify and removeNotify; requestDefaultFocus and restoreFocusAt
 * read that map. Clicks on tabs are handled here: left release selects, middle release closes, and
 * the popup trigger opens a menu of close and navigation actions built by createTabMenu. Selecting
 * through setSelectedIndex recolors the headers and, when focusOnSelect is on, moves focus into
 * the new tab.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.actions.CloseTabAction;
import com.alvero.actions.SelectNextTabAction;
import com.alvero.actions.SelectPreviousTabAction;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.theme.laf.ButtonTheme;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

public class ClosableTabPane extends JTabbedPane {
  /**
   * Static, so it is shared by every pane. When true, each selection change moves focus into the
   * newly selected tab, which must then have a component.
   */
  public static boolean focusOnSelect = true;

  @NotNull
  private final PropertyChangeListener focusListener;

  /**
   * Maps each tab's content component to the component that last held permanent focus inside it.
   * Keys and values are both weak, so neither a removed tab nor a discarded child is kept alive by
   * this map. Entries are written by focusListener and dropped in removeTabAt.
   */
  @NotNull
  private final WeakHashMap<Component, WeakReference<Component>> lastFocusedByTab;
  /**
   * While false, focusListener records nothing, and requestDefaultFocus will not move focus into a
   * component whose nearest enclosing ClosableTabPane is another pane. processEvent clears it
   * around its own focus request.
   */
  private boolean focusEnabled = true;

  public ClosableTabPane() {
    lastFocusedByTab = new WeakHashMap<>();

    // Tabs are scanned from last to first, and the first content that contains the new focus owner
    // stores it as its entry; e.g. focusing a text field inside tab 2 stores that field under tab
    // 2's content. Focus landing on the pane itself is ignored, so it does not replace the
    // remembered child.
    this.focusListener = event -> {
      final Component newValue = (Component) event.getNewValue();
      if (newValue == null || !ClosableTabPane.this.focusEnabled) return;
      if (newValue == ClosableTabPane.this) {
        return;
      }
      final int tabCount = this.getTabCount();
      for (int i = tabCount - 1; i >= 0; i--) {
        final Component component = this.getComponentAt(i);
        if (SwingUtilities.isDescendingFrom(newValue, component)) {
          lastFocusedByTab.put(component, new WeakReference<>(newValue));
          break;
        }
      }
    };

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    // Every query answers with the pane itself. Together with isFocusCycleRoot returning true,
    // focus traversal that consults this policy stays on the pane instead of walking into the tab
    // contents.
    this.setFocusTraversalPolicy(new FocusTraversalPolicy() {
      @Override
      public Component getComponentAfter(Container aContainer, Component aComponent) {
        return ClosableTabPane.this;
      }

      @Override
      public Component getComponentBefore(Container aContainer, Component aComponent) {
        return ClosableTabPane.this;
      }

      @Override
      public Component getFirstComponent(Container aContainer) {
        return ClosableTabPane.this;
      }

      @Override
      public Component getLastComponent(Container aContainer) {
        return ClosableTabPane.this;
      }

      @Override
      public Component getDefaultComponent(Container aContainer) {
        return ClosableTabPane.this;
      }
    });

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  @Nullable2
  public Icon getTabIcon(int aIdx) {
    // insertTab hands super a null icon and keeps the icon in the TabHeader, so the header is read
    // first; getIconAt is the fallback for a tab without a header.
    final TabHeader tabHeader = (TabHeader) this.getTabComponentAt(aIdx);
    if (null != tabHeader) {
      return tabHeader.titleLabel.getIcon();
    } else {
      return this.getIconAt(aIdx);
    }
  }

  @Override
  protected void processEvent(AWTEvent e) {
    super.processEvent(e);
    // After normal handling, a left-button press moves focus to the selected tab's target.
    // focusEnabled is false meanwhile, so that change is not recorded and a component inside a
    // nested tab pane is not chosen. The finally block turns the flag back on even if the request
    // throws.
    if (e.getID() == MouseEvent.MOUSE_PRESSED && ((MouseEvent) e).getButton() == MouseEvent.BUTTON1) {
      focusEnabled = false;
      try {
        requestDefaultFocus();
      } finally {
        focusEnabled = true;
      }
    }
  }

  @Override
  public boolean isFocusCycleRoot(Container aContainer) {
    return true;
  }

  public final void setFocusEnabled(boolean aEnabled) {
    this.focusEnabled = aEnabled;
  }

  /**
   * Only toggles focusEnabled.
   */
  public final void setSelectionEventsEnabled(boolean aEnabled) {
    setFocusEnabled(aEnabled);
  }


  @Override
  public final boolean requestDefaultFocus() {
    // Chooses the focus target in this order: the component remembered for the selected tab, then
    // the one findFocusTarget finds in it, then the pane itself. While focusEnabled is false, a
    // candidate whose nearest enclosing ClosableTabPane is a different pane is replaced by this
    // pane.
    Component c = getSelectedComponent();
    if (null == c) {
      // Having no selection is allowed only when the pane has no tabs; in that case the default
      // Swing behaviour applies.
      Preconditions2.requireZero(getTabCount());
      return super.requestDefaultFocus();
    }
    WeakReference<Component> ref = lastFocusedByTab.get(c);
    Component fc = (null != ref) ? ref.get() : null;
    if (null != fc) {
      if (this != SwingUtils.getSelfOrAncestorOfClass(ClosableTabPane.class, fc) && !focusEnabled) {
        SwingUtils2.focusComponent(this);
      } else {
        SwingUtils2.focusComponent(fc);
      }
    } else {
      JComponent jc = SwingUtils2.findFocusTarget(c);
      if (null != jc) {
        if (this != SwingUtils.getSelfOrAncestorOfClass(ClosableTabPane.class, jc) && !focusEnabled) {
          SwingUtils2.focusComponent(this);
        } else {
          SwingUtils2.focusComponent(jc);
        }
      } else {
        SwingUtils2.focusComponent(this);
      }
    }
    return true;
  }


  /** Adds a result view as a new tab titled so. */
  public final void submit(@NotNull String title, @NotNull JComponent view) {
    addTab(title, view);
  }

  /** Brings this pane to the front: each enclosing tab pane selects the tab holding it. */
  public final void activate() {
    SwingUtils2.selectInTabs(this);
  }

  /** As activate, the step before a new tab is opened in this pane. */
  public final void reset() {
    activate();
  }

  /**
   * Wraps around: with 3 tabs and index 2 selected, (2 + 1) % 3 = 0 selects the first tab. With no
   * tabs nothing happens.
   */
  public final void selectNextTab() {
    int count = getTabCount();
    if (count > 0) {
      int newIndex = (getSelectedIndex() + 1) % count;
      this.setSelectedIndex(newIndex);
    }
  }


  public final void selectPreviousTab() {
    int count = getTabCount();
    if (count > 0) {
      // Adding count keeps the dividend non-negative: from index 0 of 3 tabs, (0 - 1 + 3) % 3 = 2
      // selects the last tab.
      int newIndex = (getSelectedIndex() - 1 + count) % count;
      this.setSelectedIndex(newIndex);
    }
  }

  /**
   * Only the title labels of headers are recolored. The header at aSelectedIndex gets the selected
   * foreground and all others the normal one, so -1 leaves every header unselected. Tabs without a
   * header are skipped.
   */
  private void updateTabColors(final int aSelectedIndex) {
    int tabCount = getTabCount();
    for (int i = 0; i < tabCount; i++) {
      TabHeader header = (TabHeader) getTabComponentAt(i);
      if (header != null) {
        header.titleLabel.setForeground(i == aSelectedIndex ? ThemeColors.tabbedPanePalette.selectedTabForeground : ThemeColors.tabbedPanePalette.tabForeground);
      }
    }
  }

  @Override
  public void setSelectedIndex(int index) {
    final int oldIndex = getSelectedIndex();
    // Reselecting the current index does nothing, so no validation, refocus or recoloring happens.
    if (oldIndex == index) {
      return;
    }

    super.setSelectedIndex(index);

    // Lays out the newly shown tab and closes any open popup menu before focus is moved into it.
    this.validate();
    clearMenuSelection();

    if (focusOnSelect) {
      // With focusOnSelect on, the new selection must have a component, so selecting -1 fails
      // here.
      Preconditions2.requireNonNull((JComponent) getSelectedComponent());
      this.requestDefaultFocus();
    }

    updateTabColors(index);
  }

  @Override
  public final void addNotify() {
    super.addNotify();
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The listener is added here and removed in removeNotify. Focus changes are therefore tracked
    // only while the pane is displayable, and the global focus manager drops the listener once the
    // pane is removed.
    fm.addPropertyChangeListener("permanentFocusOwner", focusListener);
  }

  @Override
  public void removeNotify() {
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    fm.removePropertyChangeListener("permanentFocusOwner", focusListener);
    super.removeNotify();
  }


  /** Whether the tab may be closed (the close-tab action asks here): what canCloseTab, which subclasses override, says. */
  public boolean isTabClosable(int index) {
    return canCloseTab(index);
  }

  /**
   * Every tab is closable here; subclasses may narrow this. The answer is read when a header is
   * built, on middle-click close, and by the close actions.
   */
  public boolean canCloseTab(int index) {
    return true;
  }


  @Override
  public String getTitleAt(int index) {
    // Titles live only in the TabHeader, because insertTab passes a null title to super; a tab
    // without a header reports null.
    final TabHeader tabHeader = (TabHeader) this.getTabComponentAt(index);
    return tabHeader != null ? tabHeader.titleLabel.getText() : null;
  }

  @Override
  public void setTitleAt(int index, String title) {
    // Without a header the call does nothing.
    final TabHeader tabHeader = (TabHeader) this.getTabComponentAt(index);
    if (null != tabHeader) {
      tabHeader.titleLabel.setText(title);
    }
  }


  @Override
  public void insertTab(@NotNull String aTitle, @Nullable2 Icon aIcon, @NotNull Component aComponent, @Nullable2 String aToolTip, int atIndex) {
    // Super gets no title or icon. Both go into a TabHeader installed as the tab component, which
    // is why the title and icon getters read the header. addTab calls also end up here. After
    // insertion, focus moves to the first focus target found in the new content, if there is one.
    super.insertTab(null, null, aComponent, aToolTip, atIndex);
    TabHeader tabHeader = this.new TabHeader(aTitle, aIcon, aComponent, atIndex);
    this.setTabComponentAt(atIndex, tabHeader);
    final JComponent tf = SwingUtils2.findFocusTarget(aComponent);
    if (null != tf) {
      SwingUtils2.focusComponent(tf);
    }
    updateTabColors(getSelectedIndex()); //force colors for fresh tabs
  }


  public void addClosableTab(@NotNull String aTitle, @NotNull Component aComponent) {
    this.addClosableTab(aTitle, null, aComponent);
  }

  public void attachTab(@NotNull String aTitle, @NotNull Component aComponent) {
    addClosableTab(aTitle, aComponent);
  }

  public void openTab(@NotNull String aTitle, @NotNull Component aComponent) {
    addClosableTab(aTitle, aComponent);
  }

  public void addClosableTab(@NotNull String aTitle, @Nullable2 Icon aIcon, @NotNull Component aComponent) {
    // Inserts right after the selected tab, or at index 0 when nothing is selected (-1 + 1), then
    // selects the new tab. E.g. with tabs A and B and A selected at 0, the new tab lands at 1,
    // between A and B.
    this.insertTab(aTitle, aIcon, aComponent, null, this.getSelectedIndex() + 1);
    this.setSelectedComponent(aComponent);
  }

  @Override
  public final Dimension getMinimumSize() {
    Dimension maxSize = super.getMinimumSize();
    // Adds 30 pixels of height to the default minimum, modifying and returning the Dimension
    // obtained from super.
    maxSize.height += 30;
    return maxSize;
  }

  /**
   * Passes to FocusLock the component to force as default while a tab is removed. That is the
   * component remembered for the tab at index, else its focus target, else the tab content itself.
   * An index of -1 means no tab will remain, and the root pane is used.
   */
  private void restoreFocusAt(final int index) {
    if (index != -1) {
      final Component component = this.getComponentAt(index);
      WeakReference<Component> ref = lastFocusedByTab.get(component);
      Component fc = (null != ref) ? ref.get() : null;
      if (null != fc) {
        FocusLock.setForcedDefaultComponent(fc);
      } else {
        final Component focusTarget =
            Preconditions2.defaultIfNull(SwingUtils2.findFocusTarget(component), component);
        FocusLock.setForcedDefaultComponent(focusTarget);
      }
    } else {
      FocusLock.setForcedDefaultComponent(getRootPane());
    }
  }

  private static void clearFocusTarget() {
    FocusLock.setForcedDefaultComponent((Component) null);
  }

  /**
   * Drops the tab's focus entry first, then handles three cases by position relative to the
   * selection. A tab after the selection is simply removed. For the selected tab, a neighbour is
   * selected before removal, and its focus target is forced only around the super call. A tab
   * before the selection is removed and the selection index lowered by one, so the same content
   * stays selected; e.g. with A, B, C and B selected at 1, removing A leaves B at 0 and selects 0.
   */
  @Override
  public void removeTabAt(int index) {
    final Component component = this.getComponentAt(index);
    lastFocusedByTab.remove(component);

    final int currentSelectedIndex = getSelectedIndex();
    if (index > currentSelectedIndex) {
      super.removeTabAt(index);
    } else if (index == currentSelectedIndex) {
      // Closing the last tab: the root pane is forced as the focus default while it goes.
      if (getTabCount() <= 1) {
        restoreFocusAt(-1);
        super.removeTabAt(0);
        clearFocusTarget();
      } else {
        // Selects the left neighbour first, so focus moves there before the closed tab disappears.
        // The neighbour's index is unchanged by the removal.
        if (index > 0) { //we are not first
          setSelectedIndex(index - 1);
          restoreFocusAt(index - 1);
          super.removeTabAt(index);
          clearFocusTarget();
        } else { //we are first
          // The first tab has no left neighbour, so the next tab is selected. After removal that
          // tab shifts from index 1 to 0, which is why index is selected again afterwards.
          setSelectedIndex(index + 1);
          restoreFocusAt(index + 1);
          super.removeTabAt(index);
          clearFocusTarget();
          setSelectedIndex(index);   //restore
        }
      }
    } else {
      super.removeTabAt(index);
      if (currentSelectedIndex > 0) {
        this.setSelectedIndex(currentSelectedIndex - 1);
      }
    }
    this.validate();
  }


  /**
   * Asks the UI for each tab's bounds, from last to first, and returns the first tab containing
   * the point. Returns -1 when the point hits no tab.
   */
  private int tabIndexAt(final int aX, final int aY) {
    final TabbedPaneUI tabPaneUI = Preconditions2.requireNonNull(this.getUI());
    for (int i = this.getTabCount() - 1; i >= 0; i--) {
      final Rectangle tabBounds = tabPaneUI.getTabBounds(this, i);
      if (tabBounds != null && tabBounds.contains(aX, aY)) {
        return i;
      }
    }
    return -1;
  }

  @NotNull
  private ActionGroup createTabMenu(final int aTabIndex) {
    return new ActionGroup(
        new CloseTab(aTabIndex),
        new CloseOthers(aTabIndex),
        new CloseAll(),
        ActionGroup.DEFAULT_SEPARATOR,
        new NextTab(),
        new PreviousTab()
    );
  }

  private static void clearMenuSelection() {
    // closes any open menu
    MenuSelectionManager.defaultManager().clearSelectedPath();
  }

  @Override
  protected final void processMouseEvent(MouseEvent originalEvent) {
    // Events away from any tab get default handling. On a tab, the popup trigger opens the tab
    // menu and is consumed, and a middle-button release closes a closable tab. On Windows, a
    // right-button event that is not the popup trigger is dropped. An unmodified left click
    // selects on release and never reaches the default handler. Shift or Ctrl clicks and other
    // buttons go to the default handler.
    int tabIndex = tabIndexAt(originalEvent.getX(), originalEvent.getY());
    if (tabIndex == -1) {
      super.processMouseEvent(originalEvent);
      return;
    }

    if (originalEvent.isPopupTrigger()) {
      final ActionGroup menuActions = createTabMenu(tabIndex);
      new ContextMenu(menuActions, this).showFromMouse(originalEvent);
      originalEvent.consume();
      return;
    }

    if (originalEvent.isShiftDown() || originalEvent.isControlDown() || originalEvent.getButton() != MouseEvent.BUTTON1) {
      if (originalEvent.getButton() == MouseEvent.BUTTON2) {
        if (MouseEvent.MOUSE_RELEASED == originalEvent.getID()) {
          if (this.canCloseTab(tabIndex)) {
            this.removeTabAt(tabIndex);
          }
          // Closes any open menu after a middle click, even when canCloseTab refused the close.
          clearMenuSelection();
        }
      } else if (ProfilerConfig.isWindows && originalEvent.getButton() == MouseEvent.BUTTON3) {
        Utils.noOp();
      } else {
        super.processMouseEvent(originalEvent);
      }
    } else {
      if (MouseEvent.MOUSE_RELEASED == originalEvent.getID()) {
        this.setSelectedIndex(tabIndex);
      }
    }
  }


  /**
   * Closes the tab at a fixed index, which is checked against the tab count when the action is
   * built. The action's presentation is copied from CloseTabAction.
   */
  protected final class CloseTab extends AppAction {
    private final int tabIndex;

    public CloseTab(int aTabIndex) {
      Preconditions2.requireNonNegative(aTabIndex);
      Preconditions2.requireTrue(aTabIndex < ClosableTabPane.this.getTabCount());

      this.tabIndex = aTabIndex;

      copyFrom(new CloseTabAction());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      ClosableTabPane.this.removeTabAt(tabIndex);
    }

    @Override
    public void prepare(@NotNull ActionContext aActionContext) {
      this.setEnabled(ClosableTabPane.this.canCloseTab(tabIndex));
    }
  }


  protected final class CloseOthers extends AppAction {
    private final int tabIndex;

    public CloseOthers(int aTabIndex) {
      Preconditions2.requireNonNegative(aTabIndex);
      Preconditions2.requireTrue(aTabIndex < ClosableTabPane.this.getTabCount());

      this.tabIndex = aTabIndex;

      this.setName("Close All Tabs but This{b}");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // Whether focus was inside the pane is captured before any removal, so focus is restored
      // only in that case.
      boolean hadFocus = SwingUtils.hasFocusWithin(ClosableTabPane.this);

      // Walks down from the last tab, so each removal shifts only tabs already visited; tabIndex
      // and the indices below it still name the tabs they named when the loop began. Tabs that
      // canCloseTab refuses stay.
      for (int i = ClosableTabPane.this.getTabCount() - 1; i >= 0; i--) {
        if (i != tabIndex && ClosableTabPane.this.canCloseTab(i)) {
          ClosableTabPane.this.removeTabAt(i);
        }
      }

      if (hadFocus) {
        ClosableTabPane.this.requestDefaultFocus();
      }
    }

    @Override
    public void prepare(@NotNull ActionContext aActionContext) {
      // Enabled when at least one other tab is closable; the loop stops at the first such tab.
      boolean dummy = false;
      for (int i = ClosableTabPane.this.getTabCount() - 1; i >= 0; i--) {
        if (i != tabIndex && ClosableTabPane.this.canCloseTab(i)) {
          dummy = true;
          break;
        }
      }
      this.setEnabled(dummy);
    }
  }


  protected final class CloseAll extends AppAction {
    public CloseAll() {
      this.setName("Close All Tabs{A}");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      boolean hadFocus = SwingUtils.hasFocusWithin(ClosableTabPane.this);

      // Same downward walk as CloseOthers, so unclosable tabs remain. Focus is requested again
      // only if the pane had it and at least one tab is left.
      for (int i = ClosableTabPane.this.getTabCount() - 1; i >= 0; i--) {
        if (ClosableTabPane.this.canCloseTab(i)) {
          ClosableTabPane.this.removeTabAt(i);
        }
      }

      if (hadFocus && ClosableTabPane.this.getTabCount() > 0) {
        ClosableTabPane.this.requestDefaultFocus();
      }
    }

    @Override
    public void prepare(@NotNull ActionContext aActionContext) {
      boolean dummy = false;
      for (int i = ClosableTabPane.this.getTabCount() - 1; i >= 0; i--) {
        if (ClosableTabPane.this.canCloseTab(i)) {
          dummy = true;
          break;
        }
      }
      this.setEnabled(dummy);
    }
  }


  /**
   * Presentation is copied from SelectNextTabAction. perform wraps modulo the tab count like
   * selectNextTab, and prepare enables the action only when a tab is selected.
   */
  protected final class NextTab extends AppAction {
    public NextTab() {
      copyFrom(new SelectNextTabAction());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      int i = ClosableTabPane.this.getSelectedIndex();
      ClosableTabPane.this.setSelectedIndex((i + 1) % ClosableTabPane.this.getTabCount());
    }

    @Override
    public void prepare(@NotNull ActionContext aActionContext) {
      setEnabled(ClosableTabPane.this.getTabCount() > 0 && ClosableTabPane.this.getSelectedIndex() != -1);
    }
  }

  /**
   * Mirror of NextTab. Adding count before the modulo lets index 0 wrap to the last tab.
   */
  protected final class PreviousTab extends AppAction {
    public PreviousTab() {
      copyFrom(new SelectPreviousTabAction());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      int i = ClosableTabPane.this.getSelectedIndex();
      int count = ClosableTabPane.this.getTabCount();
      ClosableTabPane.this.setSelectedIndex((i - 1 + count) % count);
    }

    @Override
    public void prepare(@NotNull ActionContext aActionContext) {
      setEnabled(ClosableTabPane.this.getTabCount() > 0 && ClosableTabPane.this.getSelectedIndex() != -1);
    }
  }


  /**
   * Tab component showing the optional icon, the title label and, if canCloseTab allowed the tab
   * when the header was built, a close button. content is the tab's page, which the close button
   * uses to find its tab.
   */
  private class TabHeader extends JComponent {
    @NotNull
    final Component content;

    @NotNull
    final RotatableLabel titleLabel;

    private TabHeader(@NotNull String aTitle, @Nullable2 Icon icon, @NotNull Component aComponent, int aIndex) {
      super();
      this.setLayout(new GridBagLayout());
      content = aComponent;

      titleLabel = new RotatableLabel(aTitle);
      titleLabel.setOrientation(RotatableLabel.TextOrientation.LEFT_TO_RIGHT);

      if (icon != null) {
        this.add(new JLabel(icon), new GridConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            Anchor.BASELINE,
            Fill.NONE,
            new Insets(0, 0, 0, DpiScale.scaleToCellWidth(0.3))));
      }
      this.add(titleLabel, new GridConstraints(
          1,
          0,
          1,
          1,
          0.0,
          0.0,
          Anchor.BASELINE,
          Fill.NONE,
          new Insets(0, 0, 0, 0)));

      // Closability is decided once, from the index the tab had when this header was built.
      if (ClosableTabPane.this.canCloseTab(aIndex)) {
        final AppAction action = new AppAction() {
          @Override
          public void perform(@NotNull ActionContext context) {
            // JTabbedPane.remove(Component) looks up the tab holding content and removes it by
            // index. This goes through the overridden removeTabAt and its focus handling, wherever
            // the tab has moved since the header was built.
            ClosableTabPane.this.remove(content);
          }
        };

        final ButtonTheme b = ThemeColors.toolButtonTheme;
        action.setSmallIcon(new CrossIcon(8, b.getDefaultColors()));
        action.setIconSize(new Dimension(16, 16));

        this.add(new ToolButton(action), new GridConstraints(
            2,
            0,
            1,
            1,
            0,
            0,
            Anchor.CENTER,
            Fill.NONE,
            new Insets(0, DpiScale.scaleToCellWidth(0.5), 0, 0)));
      }
    }
  }
}
