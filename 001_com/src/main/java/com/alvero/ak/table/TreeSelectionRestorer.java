/*
 * Captures the selected items of a DataView and the item at the top of its visible area, then
 * later finds them again to restore the selection and the scroll position. For each item it
 * records the chain from the outermost ancestor down to the item. Each level of that chain holds
 * the value from checkElement, an index, the row's offset from the top of the visible area and its
 * visible height. restoreSelection searches each chain from its deepest level upward, only through
 * expanded branches, and falls back to a child or root child picked by the recorded index. It then
 * selects the paths it found and scrolls so that a restored row sits at its old offset.
 */
package com.alvero.ak.table;

import com.alvero.ui.SwingUtils;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeSelectionRestorer<T> {
  /**
   * Ancestor chain of one element, outermost first; path stays null until restoreRowSelection
   * fills it in.
   */
  private final class RowState {
    @NotNull
    private final ArrayList<RowPosition> positions;

    @Nullable
    public TreePath path;

    public RowState(@NotNull T element) {
      if (element == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      final ElementTree tree = table.getTreeModel();
      final ArrayList<RowPosition> positions = new ArrayList<>();

      T e = element;
      // Walks up through getParent until it reaches null, then reverses the list so that index 0
      // is the outermost ancestor; item C under B under A gives [A, B, C].
      while (e != null) {
        positions.add(capturePosition(e));
        e = (T)tree.getParent(e);
      }
      Collections.reverse(positions);

      this.positions = positions;
    }

    public final List<? extends RowPosition> getPositions() {
      return this.positions;
    }
  }
  /**
   * offset is the row's y minus the visible area's y, so it is negative for a row starting above
   * the view; height is the number of the row's pixels that were inside the visible area.
   */
  private static final class RowPosition {
    public final Object value;
    public final int index;
    public final int offset;
    public final int height;

    public RowPosition(@NotNull Object value, int index, int offset, int height) {
      if (value == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.value = value;
      this.index = index;
      this.offset = offset;
      this.height = height;
    }
  }

  @NotNull
  private final ArrayList<RowState> rows;

  @Nullable
  private final RowState topRow;

  /**
   * Used to detect a table that was empty when captured and has rows now.
   */
  private final int initialRowCount;

  @NotNull
  DataView<T> table;

  @NotNull
  private final Rectangle visibleRect;

  public TreeSelectionRestorer(@NotNull DataView<T> table) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.rows = new ArrayList<>();
    this.table = table;
    // The visible area is captured before any rebuild; capturePosition measures against it, and
    // computeScrollRect falls back to it.
    this.visibleRect = this.table.getVisibleRect();
    this.initialRowCount = this.table.getRowCount();

    for (final Object element : this.table.getSelectedItems()) {
      this.rows.add(new RowState((T)element));
    }
    this.topRow = this.findTopRow();
  }

  @Nullable
  private TreePath findPath(@NotNull final Object element) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (final Object child : this.table.getTreeModel().getRootChildren()) {
      final TreePath path = this.findPathUnder((T)child, element);
      if (path != null) {
        return path;
      }
    }
    return null;
  }

  @Nullable
  private TreePath findPathUnder(@NotNull final T element, @NotNull final Object elementToFind) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (elementToFind == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final ElementTree model = this.table.getTreeModel();
    // The captured value also came from checkElement, so an element is found again only when those
    // values are equal.
    if (elementToFind.equals(model.checkElement(element))) {
      return model.getPath(element);
    }
    // When the tree is valid, collapsed branches are not searched below their own node, so only
    // elements on shown rows or heads of collapsed branches can match.
    if (model.isValidTree()) {
      final TreePath path = model.getPath(element);
      if (!this.table.isPathExpanded(path)) {
        return null;
      }
    }
    for (final Object child : model.getChildren(element)) {
      final TreePath path = this.findPathUnder((T)child, elementToFind);
      if (path != null) {
        return path;
      }
    }
    return null;
  }

  @Nullable
  private RowState findTopRow() {
    // Null when the table has no rows or when no row lies at the visible area's top-left corner.
    if (this.table.getRowCount() == 0) {
      return null;
    }
    final int row = this.table.rowAtPoint(this.visibleRect.getLocation());
    if (row < 0) {
      return null;
    }
    final Object elementAtRow = this.table.getRowItem(row);
    if (elementAtRow == null) Checks.fail();
    return new RowState((T)elementAtRow);
  }

  public void restoreSelection() {
    final ArrayList<TreePath> paths = new ArrayList<>();
    for (final RowState rowState : this.rows) {
      this.restoreRowSelection(rowState);
      if (rowState.path != null) {
        paths.add(rowState.path);
      }
    }
    if (this.topRow != null) {
      this.restoreRowSelection(this.topRow);
    }
    final int rowCount = this.table.getRowCount();
    // Selects row 0 when the table has gained rows after being empty, or when there was a
    // selection but none of it could be restored.
    if ((this.initialRowCount == 0 && rowCount > 0) || (!this.rows.isEmpty() && paths.isEmpty() && rowCount > 0)) {
      paths.add(this.table.getPathAt(0));
    }
    this.table.getTreeSelection().setSelectionPaths(paths.toArray(new TreePath[0]));
    // Layout is forced first so that the cell rectangles and the preferred size used by
    // computeScrollRect reflect the new rows.
    SwingUtils.layoutNow(this.table);
    this.table.scrollRectToVisible(this.computeScrollRect());
  }

  private void restoreRowSelection(@NotNull RowState rowState) {
    if (rowState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // With no captured selection nothing is restored, which also leaves the top row's path null,
    // so scrolling falls back to the old visible area.
    if (this.rows.isEmpty()) {
      return;
    }
    final ElementTree model = this.table.getTreeModel();
    final Object[] rootChildren = model.getRootChildren();
    final List<? extends RowPosition> positions = rowState.getPositions();
    final int n = positions.size();
    // Tries the deepest level first. When an ancestor matches instead, it steps one level down to
    // the child at the index recorded for the next level, clamped to the last child; recorded
    // index 4 with 3 children picks child 2.
    for (int i = n - 1; i >= 0; --i) {
      TreePath path = this.findPath(positions.get(i).value);
      if (path != null) {
        if (i < n - 1) {
          // is expandable?
          final Object[] children = model.getChildren(model.getElement(path));
          if (children.length > 0) {
            path = path.pathByAddingChild(children[Math.min(positions.get(i + 1).index, children.length - 1)]);
          }
        }
        rowState.path = path;
        break;
      }
    }
    if (rowState.path == null) {
      // If no level is found, it falls back to the root child at the outermost recorded index of
      // the first selected item, clamped; with no root children the path stays null.
      final RowState mostTopRow = this.rows.get(0);
      final RowPosition mostTopRowPosition = mostTopRow.getPositions().get(0);
      if (rootChildren.length > 0) {
        rowState.path = model.getPath(rootChildren[Math.min(mostTopRowPosition.index, rootChildren.length - 1)]);
      }
    }
  }

  @NotNull
  private Rectangle computeRowRect(final int row, @NotNull final RowPosition positionInfo) {
    if (positionInfo == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (row < 0) Checks.fail();
    final Rectangle cellRect = this.table.getCellRect(row, 0, true);
    final int height = this.table.getVisibleRect().height;
    // Puts the row offset pixels below the top of the view, kept between 0 and the preferred
    // height minus the viewport height; a row at y 500 with offset 40 gives 460 if that fits.
    final int y0 = Math.min(Math.max(0, cellRect.y - positionInfo.offset),
                            this.table.getPreferredSize().height - height);
    return new Rectangle(0, y0, 0, height);
  }

  @NotNull
  private Rectangle computeScrollRect() {
    // Prefers the first selected item whose row was partly visible when captured and whose path
    // was restored, then the top row, then the captured visible area.
    for (final RowState setState : this.rows) {
      final List<? extends RowPosition> positions = setState.getPositions();
      final RowPosition info = positions.get(positions.size() - 1);
      if (info.height > 0 && setState.path != null) {
        final int row = this.table.getRowFor(setState.path);
        if (row < 0) Checks.fail();
        final Rectangle r = this.computeRowRect(row, info);
        if (r != null) {
          return r;
        }
      }
    }
    if (this.topRow != null && this.topRow.path != null) {
      final int topRow = this.table.getRowFor(this.topRow.path);
      if (topRow < 0) Checks.fail();
      final List<? extends RowPosition> topRowPositions = this.topRow.getPositions();
      final Rectangle r2 = this.computeRowRect(topRow, topRowPositions.get(topRowPositions.size() - 1));
      if (r2 != null) {
        return r2;
      }
    }
    if (this.visibleRect != null) {
      return this.visibleRect;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  private RowPosition capturePosition(@NotNull final T element) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ElementTree model = this.table.getTreeModel();
    final Object value = model.checkElement(element);
    final Object[] children = model.getVisibleChildren(element);
    final int index = ArrayUtils.indexOf(children, element);
    if (index < 0) Checks.fail();
    TreePath treePath = model.getPath(element);
    final int myRow = this.table.getRowFor(treePath);
    if (myRow < 0) Checks.fail();
    final Rectangle r = this.table.getCellRect(myRow, 0, true);
    final int offset = r.y - this.visibleRect.y;
    // The intersection height is 0 or less when the row lay outside the visible area, and
    // computeScrollRect skips such rows.
    final int height = r.intersection(this.visibleRect).height;
    return new RowPosition(value, index, offset, height);
  }
}
