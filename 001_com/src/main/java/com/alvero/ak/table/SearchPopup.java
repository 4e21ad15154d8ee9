/*
 * Drives type-to-search over a tree table. Key events build a pattern string shown in a small
 * overlay panel, and a one-shot timer compiles it into a regex Matcher after a pause. A row
 * matches when some column's renderer, given the matcher through a shared CellState, reports a
 * hit; that state is then reused to select the row and scroll the match into view. In narrow-down
 * mode the model is hidden first, then the walker classes show matches, their ancestors and the
 * subtrees under matched nodes. Navigation walks visible nodes in depth-first order and wraps
 * around to stop at the start node.
 */
package com.alvero.ak.table;

import com.alvero.ae.tree.RowFilterOptions;
import app.hash.IntBitSet;
import com.alvero.query.xml.TextMatchFilter;
import com.alvero.ui.CardPanel;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.Side;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.laf.metal.Animator;
import com.alvero.laf.metal.ColorBlend;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.PatternUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.TreeWalker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchPopup<T> {
  /**
   * Both key code and key char are tested against this set, so a typed '\n' (10, VK_ENTER), '\t'
   * (9, VK_TAB) or DEL (127, VK_DELETE) is never appended to the pattern.
   */
  @NotNull
  private static final IntBitSet IGNORED_KEYS = new IntBitSet(10);

  static {
    IGNORED_KEYS.add(KeyEvent.VK_ENTER);
    IGNORED_KEYS.add(KeyEvent.VK_TAB);
    IGNORED_KEYS.add(KeyEvent.VK_DELETE);
    IGNORED_KEYS.add(KeyEvent.VK_INSERT);
  }

  @NotNull
  private final DataView<T> table;

  /**
   * narrowDown chooses between hiding non-matching rows and only moving the selection;
   * existingOnly limits every walk to children the tree has already loaded.
   */
  @NotNull
  private RowFilterOptions options = RowFilterOptions.ALL_NARROW;

  /**
   * Reused by every matchesRow call. After a hit it still holds the matched value, the hovered
   * flag and the match extents that revealMatch reads, so no other matchesRow call may come
   * between a hit and revealMatch.
   */
  @NotNull
  private final CellState<T> matchState;
  /**
   * Model index of the column whose renderer reported the last hit; revealMatch uses it to pick
   * the renderer and the scroll bar.
   */
  private int column;

  @NotNull
  private final SearchPanel panel = new SearchPanel();

  @NotNull
  private final BorderedPanel<SearchPanel> popup;

  @NotNull
  private final PopupLocator locator;

  @NotNull
  private String text = "";

  /**
   * One-shot debounce (setRepeats(false) below): refreshMatch(false) restarts it, so the pattern
   * is compiled 350 ms after the last edit rather than on each keystroke.
   */
  @NotNull
  private final Timer timer = new Timer(350, event -> refreshMatch(true));

  /**
   * Null when the pattern is empty, and NEVER_MATCHER when it fails to compile, so null checks
   * still treat an invalid pattern as an active search that finds nothing.
   */
  @Nullable
  public Matcher matcher;

  @NotNull
  private final ThemeUpdater themeUpdater;

  /**
   * True when there is no pattern or the last refresh found a row; colorFor turns it into the
   * label color.
   */
  private boolean patternValid = true;
  /**
   * Blends the popup background and label foreground; onFrame applies each blended step, and pulse
   * restarts from the theme tab color and the current validity color. Failed navigation calls
   * pulse.
   */
  private final class ThemeUpdater extends Animator {
    @NotNull
    private final ColorBlend backgroundBinding;
    @NotNull
    private final ColorBlend foregroundBinding;

    public ThemeUpdater() {
      super(popup);
      Theme.ToolBarTheme theme = Theme.toolBarTheme;
      backgroundBinding = new ColorBlend(this, theme.tabPair, theme.closePair);
      foregroundBinding = new ColorBlend(this, theme.closeHover, theme.closeForeground);
    }

    @Override
    public void onFrame() {
      popup.setBackground(backgroundBinding.getColor());
      panel.patternLabel.setForeground(foregroundBinding.getColor());
    }

    @Override
    public void pulse() {
      backgroundBinding.setStartColor(Theme.toolBarTheme.tabPair);
      foregroundBinding.setStartColor(colorFor(patternValid));
      super.pulse();
    }
  }

  public SearchPopup(@NotNull DataView<T> table) {
    this.table = table;
    matchState = new CellState<>();
    // Reruns narrowing before model changes, except for COMPARATOR and GOOGL changes; GOOGL is the
    // change updateMatches fires itself.
    ElementTree.Listener<T> listener = new ElementTree.Listener<T>() {
      @Override
      public void onBeforeChange(@NotNull ElementTree<T> tree, @NotNull ElementTree.Change change) {
        if (change == ElementTree.Change.COMPARATOR || change == ElementTree.Change.GOOGL) {
          return;
        }
        updateMatches(false);
      }
    };
    // Hands the listener to the old model's elementMapper through beforeAction and to the new
    // model's through performAction; models of other types are ignored.
    this.table.addPropertyChangeListener("model", event -> {
      if (event.getOldValue() instanceof TreeTableModel) {
        TreeTableModel oldModel = (TreeTableModel) event.getOldValue();
        oldModel.elementMapper.beforeAction(listener);
      }
      if (event.getNewValue() instanceof TreeTableModel) {
        TreeTableModel newModel = (TreeTableModel) event.getNewValue();
        newModel.elementMapper.performAction(listener);
      }
    });
    timer.setRepeats(false);
    popup = new BorderedPanel<>(panel);
    popup.setAreaMode(Side.NONE);
    popup.setBackground(Theme.toolBarTheme.tabPair);
    // A quarter of the scaled base unit on each side; the popup stays hidden until showSearch.
    int inset = Dimens.SCALED_BASE.value / 4;
    popup.setPadding(new Insets(inset, inset, inset, inset));
    popup.setVisible(false);
    locator = new PopupLocator();
    themeUpdater = new ThemeUpdater();
  }

  public void setOptions(@NotNull RowFilterOptions options) {
    this.options = options;
  }

  public void removeNotify() {
    timer.stop();
  }

  public int getDelay() {
    return timer.getDelay();
  }

  /**
   * A delay of zero makes showSearch refresh at once instead of through the timer.
   */
  public void setDelay(int delay) {
    if (delay < 0) {
      Checks.fail();
    }
    timer.setDelay(delay);
  }

  /**
   * Does nothing unless narrowDown is set. With no matcher every node is shown; otherwise, inside
   * the tree's guard, all nodes are hidden and updateFilter shows them again. The notification
   * sits in finally, so it is fired even if filtering throws.
   */
  private void updateMatches(boolean notify) {
    if (!options.narrowDown) {
      return;
    }
    ElementTree tree = table.getTreeModel();
    try {
      if (matcher == null) {
        tree.setAllVisible(true);
      } else {
        tree.enterGuard();
        try {
          tree.setAllVisible(false);
          updateFilter();
        } finally {
          tree.exitGuard();
        }
      }
    } finally {
      if (notify) {
        tree.fireChanged(ElementTree.Change.GOOGL);
      }
    }
  }

  private boolean isVisible() {
    return popup.isVisible();
  }

  @NotNull
  public String getText() {
    return text;
  }

  /**
   * Keeps the text, the pattern label and the visible card in step; an empty text shows the
   * placeholder card.
   */
  private void setText(@NotNull String newText) {
    text = newText;
    panel.patternLabel.setText(text);
    if (text.isEmpty()) {
      panel.showEmptyCard();
    } else {
      panel.showPatternCard();
    }
  }

  @NotNull
  Color getTextColor() {
    Color foreground = panel.patternLabel.getForeground();
    return foreground;
  }

  /**
   * True gives the normal text color, false the close-hover color used for "no match".
   */
  static Color colorFor(boolean matches) {
    Theme.ToolBarTheme theme = Theme.toolBarTheme;
    return matches ? theme.textPair : theme.closeHover;
  }

  public boolean isPopupShown() {
    return popup.isVisible();
  }

  /**
   * updateUI on every component resets colors, so the pattern label's override applies the
   * validity color again. The popup is placed before refreshing, and the refresh runs at once only
   * for a delay of zero or less; otherwise the timer restarts.
   */
  public void showSearch(@NotNull String input) {
    setText(input);
    SwingUtils.forEachJComponent(popup, JComponent::updateUI);
    popup.setVisible(true);
    locator.update();
    refreshMatch(getDelay() <= 0);
  }

  /**
   * Stops the timer first so a pending refresh cannot compile the old pattern. Clearing the text
   * then makes the immediate refresh set matcher to null and, when narrowing, show every node
   * again.
   */
  public void close() {
    timer.stop();
    popup.setVisible(false);
    setText("");
    refreshMatch(true);
  }

  /**
   * With immediate false it only restarts the timer, whose tick calls back here with true.
   * Otherwise it compiles the matcher, narrows the tree while keeping the selection, selects a
   * match and recolors the label.
   */
  private void refreshMatch(boolean immediate) {
    if (!immediate) {
      timer.restart();
    } else {
      if (text.isEmpty()) {
        matcher = null;
      } else {
        try {
          matcher = PatternUtils.compileMatcher(text);
        } catch (PatternSyntaxException e) {
          matcher = TextMatchFilter.NEVER_MATCHER;
        }
      }
      if (options.narrowDown) {
        table.withSelectionPreserved(() -> updateMatches(true));
      }
      // selectMatch(true) runs after narrowing and includes the current selection, so a selected
      // row that still matches stays selected; false here marks the pattern red.
      patternValid = matcher == null || selectMatch(true);
      panel.patternLabel.setForeground(colorFor(patternValid));
      table.repaint();
    }
  }

  @NotNull
  public SearchPanel getPanel() {
    return panel;
  }

  /**
   * The order of checks matters: ignored keys, paste, Escape, Backspace, navigation keys, then
   * modifier combinations and finally typed characters. Each branch returns, so one event is
   * handled by at most one branch.
   */
  public void processKeyEvent(@NotNull KeyEvent event) {
    int keyCode = event.getKeyCode();
    char keyChar = event.getKeyChar();
    if (IGNORED_KEYS.contains(keyCode) || IGNORED_KEYS.contains(keyChar)) {
      return;
    }
    // Paste works on KEY_PRESSED only and appends the clipboard text; the event is consumed even
    // when the clipboard is empty.
    if (event.getID() == KeyEvent.KEY_PRESSED
        && PaintUtils.getPasteKeyStrokes().contains(KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiersEx()))) {
      String typed = SwingUtils.getClipboardText();
      if (!StringUtils.isEmpty(typed)) {
        showSearch(text + typed);
      }
      event.consume();
      return;
    }

    int id = event.getID();
    int modifiersEx = event.getModifiersEx();
    // Escape is consumed only when it closes a shown popup, otherwise it is left for others.
    if (keyCode == KeyEvent.VK_ESCAPE || keyChar == '\u001b') {
      if (isVisible()) {
        close();
        event.consume();
      } else {
        MathUtils.ignore();
      }
      return;
    }

    // Every Backspace event is consumed, so a later typed '\b' is never appended, but editing
    // happens only on KEY_PRESSED; Ctrl removes a whole word.
    if (keyCode == KeyEvent.VK_BACK_SPACE || keyChar == '\b') {
      if (id == KeyEvent.KEY_PRESSED) {
        if ((modifiersEx & KeyEvent.CTRL_DOWN_MASK) != 0) {
          showSearch(removeLastWord(text));
        } else {
          showSearch(removeLastChar(text));
        }
      } else {
        MathUtils.ignore();
      }
      event.consume();
      return;
    }

    // Down or plain F3 moves to the next match after the selection; pulse flags a failed search.
    // Only a shown popup with a matcher consumes these keys.
    if ((keyCode == KeyEvent.VK_DOWN || ((keyCode == KeyEvent.VK_F3) && modifiersEx == 0))) {
      if (isVisible() && matcher != null) {
        if (id == KeyEvent.KEY_PRESSED && !selectMatch(false)) {
          themeUpdater.pulse();
        }
        event.consume();
      } else {
        MathUtils.ignore();
      }
      return;
    }

    // Up or Shift+F3 searches backward from the selection.
    if ((keyCode == KeyEvent.VK_UP || ((keyCode == KeyEvent.VK_F3) && (modifiersEx & KeyEvent.SHIFT_DOWN_MASK) != 0))) {
      if (isVisible() && matcher != null) {
        if (id == KeyEvent.KEY_PRESSED && !selectNextMatch()) {
          themeUpdater.pulse();
        }
        event.consume();
      } else {
        MathUtils.ignore();
      }
      return;
    }

    // Alt or Ctrl combinations go to other handlers; this comes after the Backspace branch so
    // Ctrl+Backspace still edits.
    if ((modifiersEx & (KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK)) != 0) {
      return;
    }

    // Only KEY_TYPED events with a real character extend the pattern, so the matching press and
    // release are not counted twice.
    if (id == KeyEvent.KEY_TYPED && !event.isActionKey() && keyChar != '\0') {
      showSearch(text + keyChar);
      event.consume();
    }
  }

  @NotNull
  static String removeLastChar(@NotNull String value) {
    return value.isEmpty() ? value : value.substring(0, value.length() - 1);
  }

  /**
   * "foo bar" becomes "foo ", "foo bar " also becomes "foo " because trailing spaces are skipped,
   * and "foo" or "" become "".
   */
  @NotNull
  static String removeLastWord(@NotNull String value) {
    int i = value.length() - 1;
    if (i < 0) {
      return "";
    }
    // cut after the space that precedes the last word
    boolean seenWord = value.charAt(i) != ' ';
    for (; i != -1; i--) {
      if (value.charAt(i) == ' ') {
        if (seenWord) {
          return value.substring(0, i + 1);
        }
      } else {
        seenWord = true;
      }
    }
    return "";
  }

  /**
   * forward true checks the start node itself first, false begins at the node after it; both modes
   * use the same row walk.
   */
  public boolean selectMatch(boolean forward) {
    if (matcher == null || table.getRowCount() == 0) {
      return false;
    }
    if (options.narrowDown) {
      return selectMatchTree(forward);
    }
    return selectMatchRows(forward);
  }

  /**
   * Searches in reverse depth-first order, starting from the node before the selection.
   */
  private boolean selectNextMatch() {
    if (matcher == null || table.getRowCount() == 0) {
      return false;
    }
    if (options.narrowDown) {
      return selectNextMatchTree();
    }
    return selectNextMatchRows();
  }

  /**
   * Tries the columns in view order; the first renderer that leaves state.hovered true wins, and
   * its model index is stored in column. On a hit matchState keeps that row's state.
   */
  final boolean matchesRow(@NotNull T row, boolean forward) {
    int columnCount = table.getColumnCount();
    CellState<T> state = matchState;
    for (int i = 0; i < columnCount; i++) {
      state.set(row, false, -1, matcher);
      state.focused = forward;
      Column col = table.getColumnByView(i);
      col.renderer.createComponent(state);
      if (state.hovered) {
        column = col.getIndex();
        return true;
      }
    }
    return false;
  }

  /**
   * With existingOnly, only children already loaded are used, and a null result falls back to the
   * root nodes; otherwise all children are fetched.
   */
  @NotNull
  final T[] childrenOf(@NotNull ElementTree<T> tree, @Nullable T item) {
    T[] children;
    if (options.existingOnly) {
      children = tree.getChildrenIfLoaded(item);
      if (children == null) {
        children = tree.roots;
      }
    } else {
      children = tree.getAllChildren(item);
    }
    return children;
  }

  /**
   * Same choice as childrenOf, but over visible children, so navigation never lands on hidden
   * nodes.
   */
  @NotNull
  private T[] visibleChildren(@NotNull ElementTree<T> tree, @Nullable T item) {
    T[] children;
    if (options.existingOnly) {
      children = tree.getLoadedVisibleChildren(item);
      if (children == null) {
        children = tree.roots;
      }
    } else {
      children = tree.getChildren(item);
    }
    return children;
  }

  /**
   * Returns the node after item in depth-first preorder: its first visible child, or else the next
   * sibling of the nearest ancestor that has one. For item null this is the first top-level node;
   * past the last node it returns null.
   */
  @Nullable
  private T previousNode(@Nullable T item) {
    ElementTree<T> tree = table.getTreeModel();
    T[] children = visibleChildren(tree, item);
    if (children.length > 0) {
      return children[0];
    }
    while (item != null) {
      T parent = tree.getParent(item);
      int i = tree.indexOf(parent, item);
      if (i == -1) {
        Checks.fail();
      }
      children = visibleChildren(tree, parent);
      if (i < children.length - 1) {
        return children[i + 1];
      }
      item = parent;
    }
    return null;
  }

  /**
   * Returns the node before item in preorder: the parent when item is a first child, else the
   * deepest last descendant of the sibling before it. A first top-level node has a null parent,
   * which ends a backward walk.
   */
  @Nullable
  private T previousSibling(@NotNull T item) {
    ElementTree<T> tree = table.getTreeModel();
    T parent = tree.getParent(item);
    int index = tree.indexOf(parent, item);
    if (index == -1) {
      Checks.fail();
    }
    if (index == 0) {
      return parent;
    }
    T result = visibleChildren(tree, parent)[index-1];
    T lastChild = lastDescendant(result);
    if (lastChild != null) {
      return lastChild;
    }
    return result;
  }

  /**
   * Follows last visible children down to a leaf; null when node itself has no children. For null
   * it yields the last node of the whole tree.
   */
  @Nullable
  private T lastDescendant(@Nullable T node) {
    ElementTree<T> tree = table.getTreeModel();
    T[] children = visibleChildren(tree, node);
    if (children.length == 0) {
      return null;
    }
    T lastChild;
    do {
      lastChild = children[children.length - 1];
      children = visibleChildren(tree, lastChild);
    } while (children.length != 0);
    return lastChild;
  }

  /**
   * The selected item, else the first top-level node, else null for an empty tree.
   */
  @Nullable
  private T getStartNode() {
    T result = table.getSelectedItem();
    if (result != null) {
      return result;
    }
    T[] rootChildren = table.getTreeModel().getRootChildren();
    if (rootChildren.length > 0) {
      return rootChildren[0];
    }
    return null;
  }

  private boolean selectNextMatchRows() {
    T start = getStartNode();
    if (start == null) {
      return false;
    }
    T item = start;

    T match = null;
    // The start node itself is not checked on the backward pass.
    for (T node = previousSibling(item); node != null; node = previousSibling(node)) {
      if (matchesRow(node, true)) {
        match = node;
        break;
      }
    }
    if (match == null) {
      // Wraps around from the last node of the tree and stops on reaching start, so each node is
      // checked at most once.
      for (T node = lastDescendant(null); node != null && node != start; node = previousSibling(node)) {
        if (matchesRow(node, true)) {
          match = node;
          break;
        }
      }
    }
    if (match == null) {
      return false;
    }

    revealMatch();
    return true;
  }

  private boolean selectMatchRows(boolean forward) {
    T start = getStartNode();
    if (start == null) {
      return false;
    }
    T item = start;
    if (!forward) { // start on the next node for direct order
      item = previousNode(item);
    }
    T match = null;
    while (item != null) {
      if (matchesRow(item, true)) {
        match = item;
        break;
      }
      item = previousNode(item);
    }
    if (match == null) {
      // Wraps around from the first node of the tree and stops at start; start is not checked
      // again here.
      for (T node = previousNode(null); node != null && node != start; node = previousNode(node)) {
        if (matchesRow(node, true)) {
          match = node;
          break;
        }
      }
    }
    if (match == null) {
      return false;
    }

    revealMatch();
    return true;
  }

  /**
   * Needs matchState as left by the last successful matchesRow. Selects the row, rerenders its
   * cell so the renderer reports where the cell's content begins, and scrolls that column so the
   * match sits centred where possible.
   */
  private void revealMatch() {
    if (!matchState.hovered) {
      Checks.fail();
    }
    T value = matchState.value;
    T item = value;
    table.selectItem(item);
    SwingUtils.ensureLeadRowVisible(table);
    ElementTree tree = table.getTreeModel();
    int treeRow = table.getRowFor(tree.getPath(item));
    if (treeRow < 0) {
      Checks.fail();
    }
    ColumnRenderer renderer = (ColumnRenderer) table.getColumnRenderers().get(column);
    renderer.getTableCellRendererComponent(table, value, false, false, treeRow, column);

    // scroll the column so that the match sits in the middle where possible
    int x = renderer.getLeftOffset();
    JScrollBar bar = table.requireScrollPane().getScrollBarForColumn(column);
    int offset = bar.getValue();
    int width = bar.getVisibleAmount();
    // Example: view width 200, match width 40 at 300 into a cell at left offset 10 gives padding
    // 80, matchOffset 230 and matchEnd 430, so the view scrolls by 230.
    int padding = (width - matchState.maxWidth) / 2;
    int matchOffset = x + matchState.minWidth - padding;
    int matchWidth = matchState.maxWidth + padding * 2;

    int newOffset = offset;
    int matchEnd = matchOffset + matchWidth;
    if (matchEnd > width) {
      int adjust = matchEnd - width;
      matchOffset -= adjust;
      newOffset += adjust;
    }
    // A negative offset means the padded match starts left of the view, so the scroll moves back
    // by that amount.
    if (matchOffset < 0) {
      newOffset += matchOffset;
    }

    if (offset != newOffset) {
      // Clamped to the range 0 to maximum minus visible width; a negative upper bound collapses to
      // 0.
      bar.setValue(Math.max(0, Math.min(bar.getMaximum() - width, newOffset)));
    }
  }

  /**
   * Expansion must run first: the collapser only looks at nodes the expander has made visible.
   */
  private void updateFilter() {
    ElementTree tree = table.getTreeModel();
    expandMatches(tree);
    collapseMismatches(tree);
  }

  private void expandMatches(@NotNull ElementTree<T> tree) {
    new MatchExpander(this, tree, tree).traverse(null);
  }

  private void collapseMismatches(@NotNull ElementTree<T> tree) {
    new MismatchCollapser(this, tree, tree, new ShowAll(this, tree, tree)).traverse(null);
  }

  /**
   * Tree mode shares the row walk, because narrowing has already left only matching paths visible.
   */
  private boolean selectMatchTree(boolean forward) {
    return selectMatchRows(forward);
  }

  private boolean selectNextMatchTree() {
    return selectNextMatchRows();
  }

  /**
   * Places the popup over the table header, starting 16 pixels into the selected column.
   */
  private final class PopupLocator extends TableColumnOverlay<BorderedPanel<SearchPanel>> {
    public PopupLocator() {
      super(SearchPopup.this.table.getHeader(), popup, -1);
    }

    @Override
    protected boolean shouldShow() {
      return true;
    }

    @NotNull
    @Override
    protected Rectangle layoutBounds(@NotNull OverlayPane pane) {
      Rectangle bounds = table.getSelectedColumnRect();
      if (bounds == null) {
        bounds = new Rectangle(0, 0, 0, 0);
      }
      Dimension size = component.getPreferredSize();

      Rectangle result = new Rectangle();
      if (table.isVisible()) {
        // The popup grows to at least the row height plus the shadow on both sides plus 2. Its
        // height is then made to have the same parity as rowHeight, so the centring offset divides
        // evenly: rowHeight 25 and height 30 become 31, with y offset -3.
        int rowHeight = table.getHeight() + 1;
        int shadowInset = popup.getShadowInset() * 2;
        if (size.height - shadowInset < rowHeight) {
          size.height = rowHeight + shadowInset + 2;
        }
        if (rowHeight % 2 != size.height % 2) {
          size.height += 1;
        }

        Point point = pane.convertPoint(table, 0, -1);
        result.setBounds(bounds.x + 16, point.y + (rowHeight - size.height) / 2, size.width, size.height);
      } else {
        // When the table is hidden, the popup sits just above the table's origin, shifted left by
        // its shadow inset.
        Point point = pane.convertPoint(SearchPopup.this.table, 0, 0);
        result.setBounds(point.x - component.getShadowInset(), point.y - size.height, size.width, size.height);
      }
      return result;
    }
  }

  /**
   * A TreeWalker whose children come from childrenOf, so every walk follows existingOnly. It is an
   * inner class, which is why subclasses call outer.super(model).
   */
  abstract class ModelWalker extends TreeWalker<T> {
    @NotNull
    private final ElementTree<T> model;

    public ModelWalker(@NotNull ElementTree<T> model) {
      this.model = model;
    }

    @NotNull
    @Override
    protected final T[] getChildren(@Nullable T item) {
      T[] children = childrenOf(model, item);
      return children;
    }
  }

  /**
   * Three cells laid out by GridBuilder: a magnifier icon, a card panel switching between the
   * placeholder and the pattern label, and a close button.
   */
  public final class SearchPanel extends JPanel {
    @NotNull
    public static final String EMPTY_CARD = "empty";
    @NotNull
    public static final String PATTERN_CARD = "pattern";

    @NotNull
    private final JLabel patternLabel;
    @NotNull
    private final CardPanel cards;

    public SearchPanel() {
      super(new GridBagLayout());
      setOpaque(false);

      GridBuilder builder = new GridBuilder(3);
      builder.add(new JLabel(UIManager.getIcon("TreeTableHeader.magnifierIcon"))).insetTop(Dimens.scaled(0.25)).insetLeft(Dimens.scaled(0.5))
             .insetBottom(Dimens.scaled(0.25)).insetRight(Dimens.scaled(0.5));
      cards = new CardPanel();
      cards.setOpaque(false);
      Theme.ToolBarTheme selectionTheme = Theme.toolBarTheme;
      JLabel label = new JLabel() {
        @Override
        public void updateUI() {
          super.updateUI();
          setForeground(selectionTheme.selectionPair);
        }
      };
      label.setText("Type to search");
      cards.addCard(EMPTY_CARD, label);
      // updateUI resets the foreground, so the override sets the validity color again each time.
      patternLabel = new JLabel() {
        @Override
        public void updateUI() {
          super.updateUI();
          setForeground(colorFor(patternValid));
        }
      };
      cards.addCard(PATTERN_CARD, patternLabel);
      builder.add(cards).insetRight(Dimens.scaled(0.5));

      // The close button runs the same close as Escape, clearing the text and the narrowing.
      MenuAction action = new MenuAction() {
        @Override
        public void performAction(@NotNull ActionContext context) {
          SearchPopup.this.close();
        }
      };
      action.setSmallIcon(new CrossIcon(8, Theme.plainTheme.getHoverColors()));
      action.setIconSize(new Dimension(16, 16));
      builder.add(new ToolbarButton(action)).weightX(1).anchor(Position.CENTER).insetRight(Dimens.scaled(0.25));
      builder.layoutInto(this);

      showEmptyCard();
    }

    @NotNull
    public String getText() {
      String text = patternLabel.getText();
      return text;
    }

    @NotNull
    public Object getCard() {
      Object card = cards.getCurrentId();
      if (card == null) {
        Checks.fail();
      }
      return card;
    }

    public void showEmptyCard() {
      cards.show(EMPTY_CARD);
    }

    public void showPatternCard() {
      cards.show(PATTERN_CARD);
    }
  }
}
