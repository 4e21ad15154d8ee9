/*
 * Single-row selection model for a JTree that answers both list-selection and tree-selection
 * queries from one stored path and its row. setSelectionPath stores a new path, then
 * resetRowSelection maps it to a row through the tree and sends a ListSelectionEvent when that row
 * changes; after that a TreeSelectionEvent goes out. Calls that take several paths keep only the
 * first, and index-based mutators either do nothing or throw, so a selection can only be set by
 * path. While the inherited suspendCount is positive, both path setting and row recomputation are
 * skipped.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;

final class TreeRowSelectionModel
extends SelectionModel
{

    @NotNull
    private final JTree tree;
    @NotNull
    private final ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<ListSelectionListener>();
    @NotNull
    private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);
    @NotNull
    private final ArrayList<TreeSelectionListener> treeSelectionListeners = new ArrayList<TreeSelectionListener>();
    /**
     * Row of selectedPath as last computed by resetRowSelection, -1 when nothing is selected; the
     * anchor, lead, min and max getters all return it.
     */
    private int leadRow;
    /**
     * The single selected path; setSelectionPath replaces it only with a different non-null path.
     */
    @Nullable2
    private TreePath selectedPath;
    @Nullable2
    private RowMapper rowMapper;


    public TreeRowSelectionModel(@NotNull final JTree treeObj)
    {
        this.tree = treeObj;
        this.leadRow = -1;
    }


    @Override
    public void selectRow(final int rowNo, final boolean append, final boolean extend)
    {
        // append and extend are ignored; the selection goes through the tree, and a row with no
        // path leaves it unchanged.
        final TreePath nodePath = this.tree.getPathForRow(rowNo);

        if (nodePath != null)
        {
            this.tree.setSelectionPath(nodePath);
        }
    }


    @Override
    public void addListSelectionListener(final ListSelectionListener listener)
    {
        this.listSelectionListeners.add(listener);
    }


    @Override
    public void removeListSelectionListener(final ListSelectionListener listener)
    {
        this.listSelectionListeners.remove(listener);
    }


    @Override
    public void addSelectionInterval(final int a, final int b)
    {
        // Do nothing.
    }


    @Override
    public void removeSelectionInterval(final int a, final int b)
    {
        // Do nothing.
    }


    @Override
    public void clearSelection()
    {
        // Do nothing.
    }


    @Override
    public int getAnchorSelectionIndex()
    {
        return this.leadRow;
    }


    @Override
    public int getLeadSelectionIndex()
    {
        return this.leadRow;
    }


    @Override
    public int getMaxSelectionIndex()
    {
        return this.leadRow;
    }


    @Override
    public int getMinSelectionIndex()
    {
        return this.leadRow;
    }


    @Override
    public int getSelectionMode()
    {
        return SINGLE_SELECTION;
    }


    @Override
    public boolean getValueIsAdjusting()
    {
        return false;
    }


    @Override
    public void insertIndexInterval(final int i, final int j, final boolean flag)
    {
        // Throws; the row is recomputed from the path by resetRowSelection rather than shifted by
        // index.
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean isSelectedIndex(final int index)
    {
        return this.leadRow == index;
    }


    @Override
    public boolean isSelectionEmpty()
    {
        return this.leadRow == -1;
    }


    @Override
    public void removeIndexInterval(final int i, final int j)
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setAnchorSelectionIndex(final int index)
    {
        // Do nothing.
    }


    @Override
    public void setLeadSelectionIndex(final int index)
    {
        // Do nothing.
    }


    @Override
    public void setSelectionInterval(final int i, final int j)
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setSelectionMode(final int i)
    {
        // Do nothing.
    }


    @Override
    public void setValueIsAdjusting(final boolean flag)
    {
        // Do nothing.
    }


    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.propertyChanges.addPropertyChangeListener(listener);
    }


    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        this.propertyChanges.removePropertyChangeListener(listener);
    }


    @Override
    @Guarded
    public void addSelectionPath(@Nullable2 final TreePath path)
    {
        // Must be called on the event dispatch thread.
        Preconditions2.assertOnEventThread();

        if (path == null)
        {
            return;
        }

        // Adding a path replaces the selection, since only one path is held.
        setSelectionPath(path);
    }


    @Override
    @Guarded
    public void addSelectionPaths(@Nullable2 final TreePath [] paths)
    {
        Preconditions2.assertOnEventThread();

        if (paths == null)
        {
            return;
        }

        // Null is ignored here; a non-null array, even an empty one, goes on to setSelectionPaths.
        setSelectionPaths(paths);
    }


    @Override
    public void addTreeSelectionListener(final TreeSelectionListener listener)
    {
        this.treeSelectionListeners.add(listener);
    }


    @Override
    public void removeTreeSelectionListener(final TreeSelectionListener listener)
    {
        this.treeSelectionListeners.remove(listener);
    }


    @Override
    @Nullable2
    public TreePath getLeadSelectionPath()
    {
        return getSelectionPath();
    }


    @Override
    public int getLeadSelectionRow()
    {
        return this.leadRow;
    }


    @Override
    public int getMaxSelectionRow()
    {
        return this.leadRow;
    }


    @Override
    public int getMinSelectionRow()
    {
        return this.leadRow;
    }


    @Override
    @Nullable2
    public RowMapper getRowMapper()
    {
        return this.rowMapper;
    }


    @Override
    public int getSelectionCount()
    {
        return this.selectedPath != null ? 1 : 0;
    }


    @Override
    @Nullable2
    public TreePath getSelectionPath()
    {
        return this.selectedPath;
    }


    @Override
    @Nullable2
    public TreePath [] getSelectionPaths()
    {
        if (this.selectedPath != null)
        {
            return new TreePath [] {this.selectedPath};
        }

        // Returns null rather than an empty array when nothing is selected.
        return null;
    }


    @Override
    public int [] getSelectionRows()
    {
        if (this.leadRow != -1)
        {
            // A set leadRow implies a selected path; this checks that invariant.
            Preconditions2.requireNonNull(this.selectedPath);

            return new int [] { this.leadRow };
        }
        else
        {
            return null;
        }
    }


    @Override
    public boolean isPathSelected(final TreePath path)
    {
        if (this.selectedPath != null)
        {
            return this.selectedPath.equals(path);
        }
        else
        {
            // With no selection, a null argument counts as selected.
            return path == null;
        }
    }


    @Override
    public boolean isRowSelected(final int row)
    {
        return this.leadRow == row;
    }


    @Override
    public void removeSelectionPath(final TreePath path)
    {
        // Do nothing.
    }


    @Override
    public void removeSelectionPaths(final TreePath [] path)
    {
        // Do nothing.
    }

    /**
     * Recomputes the selected row from the tree and notifies
     * list selection listeners when it changes.
     */
    @Override
    public final void resetRowSelection()
    {
        // While suspended, leadRow keeps its old value until a later call recomputes it.
        if (this.suspendCount > 0)
        {
            // Suspended ...

            return;
        }

        final int prevLeadRow = this.leadRow;

        // Row of the path in the tree's current layout, which can change after expansion or reload
        // even when the path does not.
        this.leadRow = this.tree.getRowForPath(this.selectedPath);

        if (this.leadRow != prevLeadRow)
        {
            // The range covers both rows: 3 to 7 gives first 3 and last 7, and going from no
            // selection to row 4 gives first -1.
            final ListSelectionEvent event = new ListSelectionEvent(
                this,
                Math.min(prevLeadRow, this.leadRow),
                Math.max(prevLeadRow, this.leadRow),
                false
            );

            // Listeners are called from the last added to the first.
            for (int i = this.listSelectionListeners.size() - 1; i >= 0; i--)
            {
                this.listSelectionListeners.get(i).valueChanged(event);
            }
        }
    }


    @Override
    public void setRowMapper(@Nullable2 final RowMapper newMapper)
    {
        this.rowMapper = newMapper;
    }


    @Override
    public void setSelectionPath(@Nullable2 final TreePath newPath)
    {
        if (this.suspendCount > 0)
        {
            // Suspended ...

            return;
        }

        if (newPath != null)
        {
            // The same path skips the tree event but still refreshes the row, which may have
            // moved.
            final boolean treePathDiffers = !Objects.equals(this.selectedPath, newPath);

            if (treePathDiffers)
            {
                final TreePath oldSelection = this.selectedPath;

                this.selectedPath = newPath;
                // The row is updated before the tree event, so tree listeners already see the new
                // row.
                resetRowSelection();

                // The old and new lead paths are the old and new selection, and the event marks
                // the new path as added.
                final TreeSelectionEvent event = new TreeSelectionEvent(
                    this,
                    this.selectedPath,
                    true,
                    oldSelection,
                    this.selectedPath
                );

                for (int i = this.treeSelectionListeners.size() - 1; i >= 0; i--)
                {
                    this.treeSelectionListeners.get(i).valueChanged(event);
                }
            }
            else
            {
                resetRowSelection();
            }
        }
        else
        {
            // A null path goes to clearSelection, which does nothing in this class, so the current
            // selection stays.
            clearSelection();
        }
    }


    @Override
    public void setSelectionPaths(@Nullable2 final TreePath [] pPaths)
    {
        // Only the first path is kept; a null or empty array takes the null-path branch.
        if (pPaths == null || pPaths.length == 0)
        {
            setSelectionPath(null);
        }
        else
        {
            setSelectionPath(pPaths[0]);
        }
    }

}
