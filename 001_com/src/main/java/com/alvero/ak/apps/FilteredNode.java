/*
 * Adds a tree row that shows how many applications the dev-tools filter hides. Its single child
 * row, when activated, turns dev tools on and rebuilds the tree. The count is fixed when the node
 * is constructed, so showing a changed count needs a new node.
 */
package com.alvero.ak.apps;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.icons.Icons;
import com.alvero.ak.table.CellState;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

class FilteredNode extends Node {
    private static final String FILTERED_TITLE = "Filtered Applications";
    @NotNull
    private final AppsPanel owner;
    /**
     * Shown in parentheses after the title; it is never recomputed.
     */
    private final int filteredCount;
    @NotNull
    private final Icon icon;

    public FilteredNode(@NotNull AppsPanel owner, int filteredCount) {
        if (owner == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.owner = owner;
        this.filteredCount = filteredCount;
        IconSet iconSet = this.owner.session.getThreadPool();
        this.icon = new Icons.TextIcon(iconSet.filter, "Filtered Applications");
    }

    @Override
    @NotNull
    Node[] visit(@NotNull ViewState viewState) {
        if (viewState == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The only child is the Show row.
        Node[] nodes = new Node[]{
            new FilteredShowNode()
        };
        if (nodes == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return nodes;
    }

    @Override
    int getSortOrder() {
        return 1;
    }

    @Override
    @NotNull
    String getId() {
        // The id is the class name, so every FilteredNode shares one id.
        String name = getClass().getName();
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    void writeTo(@NotNull CellState<? extends Node> state, @NotNull Row row) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        row.addIcon(this.icon);
        row.addGap(Dimens.GAP);
        row.addTitle("Filtered Applications");
        row.addGap(Dimens.GAP);
        // For example, a filteredCount of 3 renders as "(3)" in muted text.
        row.addText("(" + this.filteredCount + ")", Style.MUTED_TEXT);
    }

    /**
     * A leaf row with no children that draws an accent-colored "Show" label.
     */
    private class FilteredShowNode extends Node {
        @Override
        @NotNull
        Node[] visit(@NotNull ViewState viewState) {
            if (viewState == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            Node[] nodes = Node.NO_CHILDREN;
            if (nodes == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return nodes;
        }

        @Override
        void writeTo(@NotNull CellState<? extends Node> state, @NotNull Row row) {
            if (state == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (row == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            row.addGap(Dimens.GAP);
            row.addText("Show", Style.ACCENT_TEXT);
        }

        @Override
        public void onActivate() {
            // Dev tools are enabled in the panel model before the rebuild, so the rebuilt tree is
            // computed with dev tools on, where countFilteredOut reports zero.
            owner.getModel().getDevTools().setDevToolsEnabled(true);
            owner.getTree().rebuild();
        }

        @Override
        @NotNull
        String getId() {
            // Also the class name, which differs from the outer node's because the nested class
            // has its own name.
            String name = getClass().getName();
            if (name == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return name;
        }
    }
}
