/*
 * Listens for tree expansions and, when a node opens, walks down the chain of lone visible
 * children that pass the filter and expands the deepest one reached. install() registers the
 * listener on the ActionGroup's tree, and nothing happens before that call. The walk is bounded by
 * depthLimit, which starts at TreeSettings.autoExpandDepth. The filter starts by accepting
 * everything. An expanding flag makes treeExpanded calls that arrive while expandValue is running
 * return early.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;
import com.alvero.annotations.Preconditions2;

import java.util.function.Predicate;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public final class TreeAutoExpander<ElementType> implements TreeExpansionListener {
    @NotNull
    private final ActionGroup<ElementType> tree;

    /** Do not auto-expand twice - to prevent re-entrance. */
    private boolean expanding;

    /** Only expand this many levels deep. */
    private int depthLimit;

    @NotNull
    private Predicate<ElementType> filter;
    {
        depthLimit = TreeSettings.autoExpandDepth;
        filter = Utils.alwaysTrue();
    }

    public TreeAutoExpander(@NotNull ActionGroup<ElementType> actionGroup) {
        tree = actionGroup;
    }

    public void install() {
        tree.getTree().addTreeExpansionListener(this);
    }

    public int getDepthLimit() {
        return depthLimit;
    }

    public void setDepthLimit(int depth) {
        depthLimit = Preconditions2.requirePositive(depth);
    }

    @NotNull
    public Predicate<ElementType> getFilter() {
        return filter;
    }

    public void setFilter(@NotNull Predicate<ElementType> f) {
        filter = f;
    }

    // Follows the chain of single matching children below the item and
    // returns the deepest one reached, or null if there is none.
    @Nullable2
    private ElementType findTarget(@Nullable2 ElementType item) {
        AbstractListModel dataModel = tree.getDataModel();

        ElementType retval = null;
        Object obj = item;
        // keep the count here to avoid going over depth
        for (int d = 0; ++d < depthLimit;) {
            // The pre-increment allows at most depthLimit - 1 steps: with a limit of 3, d takes 1
            // and 2, then 3 fails the test.
            Object[] kids = dataModel.getVisibleChildren(obj);
            // A null child counts as matching because matches accepts null without consulting the
            // filter.
            if (kids.length == 1 && matches((ElementType)kids[0])) {
                obj = kids[0];
                retval = (ElementType) obj;
            } else
                break;
        }
        return retval;
    }

    private boolean matches(@Nullable2 ElementType obj) {
        return obj == null || filter.test(obj);
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // Also skipped while the tree does not allow layout.
        if (expanding || !tree.isLayoutAllowed())
            return;

        TreePath path = event.getPath();
        ElementType obj = tree.getDataModel().fromTreePath(path);
        ElementType target = findTarget(obj);
        if (target == null)
            return;

        expanding = true;
        try {
            tree.expandValue(target);
        } finally {
            expanding = false;
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
