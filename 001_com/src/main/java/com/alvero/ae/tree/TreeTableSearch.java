/*
 * Gives a tree table a type-to-search popup. Key events build a text that is compiled into a
 * loose-glob regex, either at once or after a restartable timer. The regex then either narrows the
 * data model to matching rows plus their ancestors or selects and scrolls to the next or previous
 * matching row. It wraps around the tree in preorder. The matchState scratch context carries each
 * match result from matchRow into scrollToMatch, and the tree listener re-runs the narrowing
 * before every model change except the one it fires itself.
 */
package com.alvero.ae.tree;

import app.hash.IntCollection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.filter.StringMatchFilter;
import com.alvero.support.RegexFactory;
import com.alvero.support.Strings;
import com.alvero.support.TreeTraverser;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.ColorTween;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.laf.ButtonTheme;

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
import javax.swing.tree.TreePath;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Popup search that filters or finds rows in the treetable.
 */
public final class TreeTableSearch<T> {

  /**
   * Keys that are ignored and left unconsumed. Both the key code and the typed character are
   * checked against this set, so the table keeps handling them.
   */
  @NotNull
  private static final IntCollection controlCharacters;

  private final @NotNull ActionGroup<T>  model;
  /**
   * Decides whether a search narrows the rows (narrowDown) and whether child lookups use only
   * existing/loaded children (existingOnly).
   */
  private @NotNull RowFilterOptions mode = RowFilterOptions.ALL_NARROW;
  /**
   * Scratch context reused for every row test. After a successful matchRow it still holds the
   * node, the match offsets and the focused flag that scrollToMatch reads.
   */
  private final @NotNull ActionContext<T> matchState;

  /**
   * Sort position of the column where the last match was found. It is set by matchRow and used by
   * scrollToMatch to pick the renderer and scrollbar.
   */
  private int matchColumn;

  @NotNull
  private final TreeTableSearch<T>.SearchPanel panel = new SearchPanel();

  @NotNull private final CalloutPanel<TreeTableSearch<T>.SearchPanel> popup;
  @NotNull private final TreeTableSearch<T>.PopupBounds popupBounds;

  private @NotNull String text = "";

  @NotNull private final Timer timer;

  /**
   * Null when the text is empty, which means no search is active. It is set only by applyPattern.
   */
  public @Nullable Matcher pattern;

  @NotNull
  private final TreeTableSearch<T>.ThemeTransition themeTransition;
  /**
   * Result of the last applyPattern. It picks the label colour, normal or red, and the start
   * colour of the pulse animation.
   */
  private boolean matched = true;

  public TreeTableSearch(final @NotNull ActionGroup<T> model) {
    this.model = model;
    this.matchState = new ActionContext<>();

    // Re-narrows the rows whenever the model is about to change. COMPARATOR changes are ignored,
    // and so are GOOGL changes, which runSearch(true) fires itself. Without that check, each
    // refresh would start the search again.
    final AbstractListModel.TreeListener<T> treeListener = new AbstractListModel.TreeListener<>() {
      // beforeChange, so that the rows are narrowed again before any listener (the tree's model)
      // reads them in afterChange.
      @Override
      public void beforeChange(final @NotNull AbstractListModel<T> model, final AbstractListModel.@NotNull ChangeType changeType) {
        if (changeType == AbstractListModel.ChangeType.COMPARATOR || changeType == AbstractListModel.ChangeType.GOOGL) {
          return;
        }
        runSearch(false);
      }
    };
    // The listener follows the data model: it is moved from the old model to the new one each time
    // the "model" property changes.
    this.model.addPropertyChangeListener("model", e -> {
      if (e.getOldValue() instanceof final TreeTableModel oldModel) {
        oldModel.elements.removeListener(treeListener);
      }

      if (e.getNewValue() instanceof final TreeTableModel newModel) {
        newModel.elements.addListener(treeListener);
      }
    });

    // Default delay of 350 ms. Each keystroke restarts the timer, so the pattern is compiled once
    // typing pauses. It is not repeating, so it fires only once per pause.
    this.timer = new Timer(350, e -> applyPattern(true));
    this.timer.setRepeats(false);

    this.popup = new CalloutPanel<>(this.panel);
    this.popup.setArrowSide(ArrowSide.NONE);
    this.popup.setBackground(ThemeColors.notificationPalette.notificationBackground);
    // Pads the popup evenly on all sides by a quarter of the scaled cell width.
    final int padding = DpiScale.CELL_WIDTH.value / 4;
    final Insets insets = new Insets(padding, padding, padding, padding);
    this.popup.setPadding(insets);
    this.popup.setVisible(false);

    this.popupBounds = new PopupBounds();
    this.themeTransition = new ThemeTransition();
  }

  public void setMode(final @NotNull RowFilterOptions mode) {
    this.mode = mode;
  }

  /**
   * Stops any pending delayed search so the timer does not fire after the component is gone.
   */
  public void removeNotify() {
    this.timer.stop();
  }

  public int getDelay() {
    return this.timer.getDelay();
  }

  public void setDelay(final int i) {
    // A delay of 0 makes setText apply the pattern at once instead of through the timer.
    this.timer.setDelay(Preconditions2.requireNonNegative(i));
  }

  /**
   * Does nothing unless the mode narrows rows. With no pattern, every row becomes visible.
   * Otherwise all rows are hidden and applyFilter makes matches visible again, inside
   * beginGuard/endGuard. The finally blocks make sure the GOOGL change is still fired even if
   * filtering throws, when fireAtEnd is set.
   */
  private void runSearch(final boolean fireAtEnd) {
    if (!this.mode.narrowDown) {
      return;
    }
    final AbstractListModel<T> model = this.model.getDataModel();
    try {
      if (this.pattern == null) {
        model.setAllVisible(true);
        return;
      }
      model.beginGuard();
      try {
        model.setAllVisible(false);
        applyFilter();
      }
      finally {
        model.endGuard();
      }
    }
    finally {
      if (fireAtEnd) {
        model.fireChange(AbstractListModel.ChangeType.GOOGL);
      }
    }
  }

  private boolean isVisible() {
    return this.popup.isVisible();
  }

  public @NotNull String getText() {
    assert this.text != null;
    return this.text;
  }

  /**
   * Keeps the field and the label in step and switches the card: an empty text shows the "Type to
   * search" placeholder.
   */
  private void updateText(final @NotNull String text) {
    this.text = text;
    this.panel.patternLabel.setText(this.text);
    if (this.text.isEmpty()) {
      this.panel.showEmpty();
    }
    else {
      this.panel.showPattern();
    }
  }

  @NotNull
  Color getPatternColor() {
    final Color foreground = this.panel.patternLabel.getForeground();
    assert foreground != null;
    return foreground;
  }

  static Color colorFor(final boolean valid) {
    final ThemeColors.NotificationPalette palette = ThemeColors.notificationPalette;
    return valid ? palette.notificationText : palette.notificationRedAlt;
  }

  public boolean isPopupVisible() {
    return this.popup.isVisible();
  }

  /**
   * Refreshes the UI of the popup's components so the overridden updateUI methods reapply the
   * current palette colours. It then shows and positions the popup. The pattern is applied
   * immediately when the delay is 0 or less, otherwise through the timer.
   */
  public final void setText(final @NotNull String text) {
    updateText(text);
    SwingUtils2.forEachComponent(this.popup, JComponent::updateUI);
    this.popup.setVisible(true);
    this.popupBounds.update();

    applyPattern(getDelay() <= 0);
  }

  /** Opens the search popup with the given text, as setText. */
  public final void startSearch(final @NotNull String text) {
    setText(text);
  }

  /**
   * The timer is stopped first so a pending delayed apply cannot bring back the old text. Applying
   * the now-empty text at once clears the pattern and makes every row visible again.
   */
  public void dismiss() {
    this.timer.stop();
    this.popup.setVisible(false);

    updateText("");
    applyPattern(true);
  }

  /**
   * Compiles the current text. Text that fails to compile becomes NEVER_MATCH, so nothing matches
   * and the label turns red rather than the error escaping. matchCurrent is true, so a currently
   * selected row that already matches counts as found and the selection does not jump.
   */
  private void applyPattern(final boolean runNow) {
    if (!runNow) {
      this.timer.restart();
      return;
    }
    if (this.text.isEmpty()) {
      this.pattern = null;
    }
    else {
      try {
        this.pattern = RegexFactory.compileLooseGlob(this.text);
      }
      catch (final PatternSyntaxException e) {
        this.pattern = StringMatchFilter.NEVER_MATCH;
      }
    }
    if (this.mode.narrowDown) {
      this.model.runAndRefresh(() -> runSearch(true));
    }
    this.matched = this.pattern == null || findMatch(true);

    this.panel.patternLabel.setForeground(colorFor(this.matched));
    model.repaint();
  }

  public @NotNull TreeTableSearch<T>.SearchPanel getPanel() {
    assert this.panel != null;
    return this.panel;
  }

  /**
   * Paste is handled before the other keys and appends the clipboard text. Only text that is not
   * blank is appended, but the event is consumed in both cases.
   */
  public void processKeyEvent(final @NotNull KeyEvent e) {
    final int keyCode = e.getKeyCode();
    final char keyChar = e.getKeyChar();
    if (controlCharacters.contains(keyCode) || controlCharacters.contains(keyChar)) {
      return;
    }
    if (e.getID() == KeyEvent.KEY_PRESSED && PaintUtils.getPasteKeyStrokes().contains(KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiersEx()))) {
      final String text = SwingUtils2.getClipboardText();
      if (!Strings.isBlank(text)) {
        this.setText(this.text + text);
      }
      e.consume();
      return;
    }

    final int id = e.getID();
    final int modifiers = e.getModifiersEx();
    // The keyChar checks catch KEY_TYPED events, whose key code is undefined, for Escape and
    // Backspace.
    if (keyCode == KeyEvent.VK_ESCAPE || keyChar == KeyEvent.VK_ESCAPE) {
      if (isVisible()) {
        dismiss();
        e.consume();
      }
      else {
        Utils.noOp();
      }
    }
    else if (keyCode == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_BACK_SPACE) {
      if (id == KeyEvent.KEY_PRESSED) {
        if ((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0) {
          setText(dropLastWord(this.text));
        }
        else {
          setText(dropLastChar(this.text));
        }
      }
      else {
        Utils.noOp();
      }
      e.consume();
    }
    else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_F3 && modifiers == 0) {
      if (isVisible() && this.pattern != null) {
        if (id == KeyEvent.KEY_PRESSED && !findMatch(false)) {
          this.themeTransition.pulse();
        }
        e.consume();
      }
      else {
        Utils.noOp();
      }
    }
    else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_F3 &&
             (modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) {
      if (isVisible() && this.pattern != null) {
        if (id == KeyEvent.KEY_PRESSED && !findPrevious()) {
          this.themeTransition.pulse();
        }
        e.consume();
      }
      else {
        Utils.noOp();
      }
    }
    else if ((modifiers & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK)) != 0) {
      return;
    }
    else {
      // Only printable KEY_TYPED characters are appended, which excludes action keys and the
      // undefined character.
      if (id == KeyEvent.KEY_TYPED && !e.isActionKey() && keyChar != '\0') {
        this.setText(this.text + keyChar);
        e.consume();
      }
    }

  }

  @NotNull
  static String dropLastChar(final @NotNull String s) {
    final String result = s.isEmpty() ? s : s.substring(0, s.length() - 1);
    assert result != null;
    return result;
  }

  /**
   * Removes the last word together with any spaces after it, but keeps the space before it. For
   * "foo bar  ", the trailing spaces are skipped, then "bar", and the scan stops at index 3,
   * giving "foo ". A single word or an empty string gives "".
   */
  @NotNull
  static String dropLastWord(final @NotNull String s) {
    int start = s.length() - 1;
    if (start < 0) {
      return "";
    }
    boolean inWord = s.charAt(start) != ' ';
    while (start != -1) {
      if (s.charAt(start) != ' ') {
        inWord = true;
      }
      else if (inWord) {
        final String result = s.substring(0, start + 1);
        assert result != null;
        return result;
      }
      start--;
    }
    return "";
  }

  /**
   * Returns false with no pattern or no rows. Both modes currently use the same preorder search.
   */
  public boolean findMatch(final boolean matchCurrent) {
    if ((pattern == null) || (model.getRowCount() == 0)) {
      return false;
    }
    if (this.mode.narrowDown) {
      return searchForwardFiltered(matchCurrent);
    }
    return searchForward(matchCurrent);
  }

  private boolean findPrevious() {
    if ((pattern == null) || (model.getRowCount() == 0)) {
      return false;
    }
    if (this.mode.narrowDown) {
      return searchBackwardFiltered();
    }
    return searchBackward();
  }

  /**
   * Tests each column in view order and stops at the first column whose layout reports a match.
   * autoExpand is passed through the hidden flag. Because matchState keeps the hit, scrollToMatch
   * must run before any further matchRow call.
   */
  private boolean matchRow(final @NotNull T node, final boolean autoExpand) {
    final int columnCount = this.model.getColumnCount();
    final ActionContext<T> renderState = this.matchState;
    for (int viewIdx = 0; viewIdx < columnCount; viewIdx++) {
      renderState.set(node, false, -1, this.pattern);
      renderState.hidden = autoExpand;
      final TreeColumn treeColumn = this.model.getColumnDefByView(viewIdx);
      final CellRenderer<? super T> layout = treeColumn.getLayout();
      layout.match(renderState);
      if (renderState.focused) {
        TreeColumn column = treeColumn;
        this.matchColumn = column.getSortPosition();
        return true;
      }
    }
    return false;
  }

  /**
   * Child lookup for the filtering walks. Raw children are used in existingOnly mode, falling back
   * to the model's elements array when there are none, and all children are used otherwise.
   */
  private @NotNull T[] filteredChildren(final @NotNull AbstractListModel<T> model, final @Nullable T node) {
    if (this.mode.existingOnly) {
      @NotNull T[] raw = model.getRawChildren(node);
      if (raw == null) {
        raw = model.elements;
      }
      if (raw != null) {
        return raw;
      }
    }
    else {
      final @NotNull T[] all = model.getAllChildren(node);
      if (all != null) {
        return all;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Child lookup for navigation. It works like filteredChildren but uses loaded or visible
   * children, so next and previous follow what the tree currently shows.
   */
  private @NotNull T[] childrenOf(final @NotNull AbstractListModel<T> model, final @Nullable T node) {
    if (this.mode.existingOnly) {
      @NotNull T[] loaded = model.getLoadedChildren(node);
      if (loaded == null) {
        loaded = model.elements;
      }
      if (loaded != null) {
        return loaded;
      }
    }
    else {
      final @NotNull T[] visible = model.getVisibleChildren(node);
      if (visible != null) {
        return visible;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Preorder successor: the first child, or else the next sibling of the node or of its nearest
   * ancestor that has one. nextNode(null) returns the first top-level node, and null means the end
   * of the tree.
   */
  private @Nullable T nextNode(final @Nullable T current) {
    final AbstractListModel<T> model = this.model.getDataModel();
    T node = current;
    final T[] children = childrenOf(model, node);
    if (children.length > 0) {
      return children[0];
    }

    while (node != null) {
      final T parent = model.getParent(node);
      final int childIndex = Preconditions2.requireNonNegative(model.indexOfChild(parent, node));
      final T[] siblings = childrenOf(model, parent);
      if (childIndex < siblings.length - 1) {
        return siblings[childIndex + 1];
      }
      node = parent;
    }

    return null;
  }

  /**
   * Preorder predecessor: the deepest last descendant of the previous sibling, or the parent when
   * the node is a first child.
   */
  private @Nullable T previousNode(final @NotNull T current) {
    final AbstractListModel<T> model = this.model.getDataModel();
    final T parent = model.getParent(current);
    final int childIndex = Preconditions2.requireNonNegative(model.indexOfChild(parent, current));
    if (childIndex == 0) {
      return parent;
    }
    final T sibling = childrenOf(model, parent)[childIndex - 1];
    final T deepest = lastDescendant(sibling);

    return (deepest != null) ? deepest : sibling;
  }

  /**
   * Follows last children down until reaching a leaf. It returns null when the node itself has no
   * children, so lastDescendant(null) is the last node of the whole tree.
   */
  private @Nullable T lastDescendant(final @Nullable T node) {
    final AbstractListModel<T> model = this.model.getDataModel();
    @NotNull T[] children = childrenOf(model, node);
    if (children.length == 0) {
      return null;
    }
    T back;
    do {
      back = children[children.length - 1];
      children = childrenOf(model, back);
    }
    while (children.length != 0);
    return back;
  }

  /**
   * Search starts from the selection, or from the first top-level row when nothing is selected.
   */
  private @Nullable T currentSelection() {
    final T selected = this.model.getSelectedValue();
    if (selected != null) {
      return selected;
    }

    final T[] rootChildren = this.model.getDataModel().getRootVisibleChildren();
    if (rootChildren.length > 0) {
      return rootChildren[0];
    }

    return null;
  }

  /**
   * Searches backwards from the node before the start. If nothing is found, it wraps to the last
   * node and continues back, stopping before the start again, so each node is tested at most once.
   */
  private boolean searchBackward() {
    final T start = currentSelection();
    if (start == null) {
      return false;
    }

    T cursor = start;
    T hit = null;
    cursor = previousNode(cursor);
    while (cursor != null) {
      if (matchRow(cursor, true)) {
        hit = cursor;
        break;
      }
      cursor = previousNode(cursor);
    }

    if (hit == null) {
      cursor = lastDescendant(null);
      while (cursor != null) {
        if (cursor == start) {
          break;
        }
        if (matchRow(cursor, true)) {
          hit = cursor;
          break;
        }
        cursor = previousNode(cursor);
      }
    }

    if (hit == null) {
      return false;
    }

    scrollToMatch();
    return true;
  }

  /**
   * Like searchBackward but moving forward. With matchCurrent the start node is tested too, and
   * the wrap-around pass stops when it reaches the start again.
   */
  private boolean searchForward(final boolean matchCurrent) {
    final T start = currentSelection();
    if (start == null) {
      return false;
    }

    T cursor = start;
    T hit = null;

    if (!matchCurrent) {
      cursor = nextNode(cursor);
    }

    while (cursor != null) {
      if (matchRow(cursor, true)) {
        hit = cursor;
        break;
      }
      cursor = nextNode(cursor);
    }

    if (hit == null) {
      cursor = nextNode(null);
      while (cursor != null) {
        if (cursor == start) {
          break;
        }
        if (matchRow(cursor, true)) {
          hit = cursor;
          break;
        }
        cursor = nextNode(cursor);
      }
    }

    if (hit == null) {
      return false;
    }

    scrollToMatch();
    return true;
  }

  /**
   * Selects the matched node and scrolls it into view vertically. The cell is then rendered so its
   * left offset is known, and the column's horizontal scrollbar is adjusted to centre the match.
   * For example, with extent 200, match width 40 and margin 80, a cell left of 10 and a match
   * start of 300 give matchStart 230 and matchEnd 430. That overflows by 230, so the target
   * becomes current + 230, clamped between 0 and maximum - extent.
   */
  private void scrollToMatch() {
    Preconditions2.requireTrue(this.matchState.focused);
    final T node = this.matchState.value;
    this.model.selectValue(node);
    SwingUtils2.scrollToLeadSelection(this.model);

    final AbstractListModel<T> model = this.model.getDataModel();
    final TreePath nodePath = model.getPath(node);
    final int rowIndex = this.model.getRowIndex(nodePath);
    Preconditions2.requireNonNegative(rowIndex);

    final AbstractCellRenderer<T> renderer = (AbstractCellRenderer<T>) this.model.getColumns().get(this.matchColumn);
    renderer.getTableCellRendererComponent(this.model, node, false, false, rowIndex, this.matchColumn);

    final int cellStart = renderer.computeLeft();
    final JScrollBar hScroll = this.model.getScrollPane().getScrollBar(this.matchColumn);
    final int currentValue = hScroll.getValue();
    final int visibleWidth = hScroll.getVisibleAmount();

    final int extent = visibleWidth;
    final int contentWidth = this.matchState.endIndex;
    final int margin = (extent - contentWidth) / 2;

    int matchStart = cellStart + this.matchState.startIndex - margin;
    int matchEnd = matchStart + (this.matchState.endIndex + margin + margin);
    int scrollTarget = currentValue;

    if (matchEnd > extent) {
      final int overflow = matchEnd - extent;
      scrollTarget += overflow;
      matchStart -= overflow;
    }

    if (matchStart < 0) {
      scrollTarget += matchStart;
    }

    if (currentValue != scrollTarget) {
      hScroll.setValue(Math.max(0, Math.min(hScroll.getMaximum() - extent, scrollTarget)));
    }
  }

  /**
   * Must run after every row has been hidden. Matches are made visible first, then matched rows
   * with no visible children get their whole subtree shown.
   */
  private void applyFilter() {
    final AbstractListModel<T> model = this.model.getDataModel();
    expandMatches(model);
    collapseNonMatches(model);
  }

  /**
   * A node that fails passesFilter hides its whole subtree. For each match, the climb stops at the
   * first ancestor that is already visible, because its own ancestors were already made visible
   * earlier.
   */
  private void expandMatches(final @NotNull AbstractListModel<T> model) {
    new TreeWalker(model) {
      @Override
      protected @NotNull TreeTraverser.TraversalAction visit(final @Nullable T node) {
        if (node == null) {
          return TreeTraverser.TraversalAction.CONTINUE;
        }
        if (!model.passesFilter(node)) {
          return TreeTraverser.TraversalAction.SKIP_CHILDREN;
        }
        if (matchRow(node, false)) {
          T current = node;
          while (current != null && !model.isVisible(current)) {
            model.setVisible(current, true);
            current = model.getParent(current);
          }
        }
        return TreeTraverser.TraversalAction.CONTINUE;
      }
    }.traverse(null);
  }

  /**
   * A visible node whose children are all hidden matched on its own, so its full subtree is
   * revealed. Nodes with at least one visible child are walked further, and hidden nodes are
   * skipped.
   */
  private void collapseNonMatches(final @NotNull AbstractListModel<T> model) {
    final TreeWalker expander = new TreeWalker(model) {
      @Override
      protected @NotNull TreeTraverser.TraversalAction visit(final @Nullable T node) {
        model.setVisible(node, true);
        return TreeTraverser.TraversalAction.CONTINUE;
      }
    };
    new TreeWalker(model) {
      @Override
      protected @NotNull TreeTraverser.TraversalAction visit(final @Nullable T node) {
        if (node == null) {
          return TreeTraverser.TraversalAction.CONTINUE;
        }
        if (!model.isVisible(node)) {
          return TreeTraverser.TraversalAction.SKIP_CHILDREN;
        }

        final T[] allChildren = filteredChildren(model, node);
        if (allChildren.length == 0) {
          return TreeTraverser.TraversalAction.SKIP_CHILDREN;
        }

        for (final T child : allChildren) {
          if (model.isVisible(child)) {
            return TreeTraverser.TraversalAction.CONTINUE;
          }
        }

        expander.traverse(node);
        return TreeTraverser.TraversalAction.SKIP_CHILDREN;
      }
    }.traverse(null);
  }

  private boolean searchForwardFiltered(final boolean matchCurrent) {
    return searchForward(matchCurrent);
  }

  private boolean searchBackwardFiltered() {
    return searchBackward();
  }

  static {
    controlCharacters = new IntCollection(10);
    controlCharacters.add(KeyEvent.VK_ENTER);
    controlCharacters.add(KeyEvent.VK_TAB);
    controlCharacters.add(KeyEvent.VK_DELETE);
    controlCharacters.add(KeyEvent.VK_INSERT);
  }

  /**
   * Flashes the popup red when Up, Down or F3 finds nothing. The start colours are reset on each
   * pulse, so the flash starts from the current background and the current valid/invalid label
   * colour.
   */
  private final class ThemeTransition extends Animator {

    private final @NotNull ColorTween backgroundColor;
    private final @NotNull ColorTween foregroundColor;

    public ThemeTransition() {
      super(TreeTableSearch.this.popup);
      final ThemeColors.NotificationPalette palette = ThemeColors.notificationPalette;
      this.backgroundColor = new ColorTween(this, palette.notificationBackground,
                                                  palette.notificationRed);
      this.foregroundColor = new ColorTween(this, palette.notificationRedAlt,
                                                    palette.notificationWhite);
    }

    @Override
    public void requestRepaint() {
      TreeTableSearch.this.popup.setBackground(this.backgroundColor.getColor());
      TreeTableSearch.this.panel.patternLabel.setForeground(this.foregroundColor.getColor());
    }

    @Override
    public void pulse() {
      this.backgroundColor.setStartColor(ThemeColors.notificationPalette.notificationBackground);
      this.foregroundColor.setStartColor(colorFor(TreeTableSearch.this.matched));
      super.pulse();
    }
  }

  /**
   * Three-column grid: a magnifier icon, a card switcher that holds the placeholder or the pattern
   * label, and a close button that calls dismiss. Both labels reapply their palette colours in
   * updateUI, so the refresh in setText picks up theme changes.
   */
  public final class SearchPanel extends JPanel {

    public static final @NotNull String EMPTY_CARD = "empty";
    public static final @NotNull String PATTERN_CARD = "pattern";

    private final @NotNull JLabel patternLabel;
    private final @NotNull PageSwitcher cardPanel;

    public SearchPanel() {
      super(new GridBagLayout());
      setOpaque(false);

      final GridBuilder builder = new GridBuilder(3);
      final JLabel iconLabel = new JLabel(
        UIManager.getIcon("TreeTableHeader.magnifierIcon"));
      builder.addComponent(iconLabel)
             .setPadLeft(DpiScale.scaleToCellWidth(0.25))
             .setPadTop(DpiScale.scaleToCellWidth(0.5))
             .setPadRight(DpiScale.scaleToCellWidth(0.25))
             .setPadBottom(DpiScale.scaleToCellWidth(0.5));

      this.cardPanel = new PageSwitcher();
      this.cardPanel.setOpaque(false);

      final ThemeColors.NotificationPalette palette = ThemeColors.notificationPalette;
      final JLabel emptyLabel = new JLabel() {
        @Override
        public void updateUI() {
          super.updateUI();
          setForeground(palette.notificationBorder);
        }
      };
      emptyLabel.setText("Type to search");
      this.cardPanel.addCardComponent(EMPTY_CARD, emptyLabel);

      this.patternLabel = new JLabel() {
        @Override
        public void updateUI() {
          super.updateUI();
        setForeground(TreeTableSearch.colorFor(TreeTableSearch.this.matched));
        }
      };
      this.cardPanel.addCardComponent(PATTERN_CARD, this.patternLabel);
      builder.addComponent(this.cardPanel)
             .setPadBottom(DpiScale.scaleToCellWidth(0.5));

      final AppAction closeAction = new AppAction() {
        @Override
        public void perform(@NotNull final com.alvero.ui.context.ActionContext e) {
          dismiss();
        }
      };
      final ButtonTheme buttonTheme = ThemeColors.buttonTheme;
      closeAction.setSmallIcon(new CrossIcon(8, buttonTheme.getDefaultColors()));
      closeAction.setIconSize(new Dimension(16, 16));

      builder.addComponent(new ToolButton(closeAction))
             .setGridWidth(1).setAnchor(Anchor.CENTER)
             .setPadBottom(DpiScale.scaleToCellWidth(0.25));
      builder.addTo(this);
      // Starts on the placeholder card, matching the initial empty text.
      showEmpty();
    }

    public @NotNull String getText() {
      final String text = this.patternLabel.getText();
      assert text != null;
      return text;
    }

    public @NotNull Object getCurrentCard() {
      final Object card = Preconditions2.requireNonNull(this.cardPanel.getCurrentCardId());
      assert card != null;
      return card;
    }

    public void showEmpty() {
      this.cardPanel.showInstantly(EMPTY_CARD);
    }

    public void showPattern() {
      this.cardPanel.showInstantly(PATTERN_CARD);
    }
  }

  /**
   * Places the popup over the tree header when the header is visible, and otherwise just above the
   * tree's top-left corner, shifted left by the shadow inset.
   */
  private final class PopupBounds extends ColumnOverlay<CalloutPanel<TreeTableSearch<T>.SearchPanel>> {

    PopupBounds() {
      super(TreeTableSearch.this.model.getTreeHeader(), TreeTableSearch.this.popup, -1);
    }

    @Override
    protected boolean shouldShow() {
      return true;
    }

    /**
     * The height is raised so the popup, minus its shadow, covers the header. It is then adjusted
     * to the same parity as the header height so the centring offset divides evenly. For example,
     * header 25, inset 8 and preferred 30: 22 is less than 25, so the height becomes 35, which has
     * the same parity, and the y offset is (25 - 35) / 2 = -5. A null viewport is treated as an
     * empty rectangle.
     */
    @Override
    protected @NotNull Rectangle computeBounds(final @NotNull ContainerHost host) {
      @Nullable Rectangle tableBnd = this.table.getViewportBounds();
      if (tableBnd == null) {
        tableBnd = new Rectangle(0, 0, 0, 0);
      }
      final Dimension size = this.component.getPreferredSize();

      final Rectangle result = new Rectangle();
      if (this.table.isVisible()) {
        final int headerHeight = this.table.getHeight() + 1;
        final int inset = TreeTableSearch.this.popup.getShadowInset() * 2;
        if (size.height - inset < headerHeight) {
          size.height = headerHeight + inset + 2;
        }
        if (headerHeight % 2 != size.height % 2) {
          size.height++;
        }
        final Point headerPos = host.convertPoint(this.table, 0, -1);
        result.setBounds(tableBnd.x + 16, headerPos.y + ((headerHeight - size.height) / 2), size.width, size.height);
      }
      else {
        final Point modelPos = host.convertPoint(TreeTableSearch.this.model, 0, 0);
        result.setBounds(modelPos.x - this.component.getShadowInset(), modelPos.y - size.height, size.width, size.height);
      }
      assert result != null;
      return result;
    }
  }

  /**
   * Traverser for the filtering passes. It walks raw or all children, not just visible ones, so
   * hidden matches can still be found.
   */
  private abstract class TreeWalker extends TreeTraverser<T> {

    private final @NotNull AbstractListModel<T> model;

    public TreeWalker(final @NotNull AbstractListModel<T> model) {
      this.model = model;
    }

    @Override
    protected final @NotNull T[] children(final @Nullable T parent) {
      final @NotNull T[] result = filteredChildren(this.model, parent);
      assert result != null;
      return result;
    }
  }
}
