/*
 * Panel that shows the objects of a marked set with the biggest retained size in an object
 * dominators view. The view is fed by a RetainedSetBuilder over the same heap and marker. As a
 * tree data source, the panel returns itself as the component and passes the view's tree model
 * straight through.
 */
package com.alvero.ae.retention.graph;

import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.ObjectDominatorsView;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class RetainedObjectsPanel extends JPanel implements TreeDataSource<HeapItem> {
    private final ObjectDominatorsView table;

    public RetainedObjectsPanel(@NotNull ServiceComponent services, @NotNull Heap memPart,
                             @NotNull MemPartMarker graph) {
        super(new GridBagLayout());
        // Building the RetainedSetBuilder computes the total size of the whole marker at once, so
        // creating the panel costs one size computation.
        table = new ObjectDominatorsView(services, memPart, new RetainedSetBuilder(memPart, graph),
                new Palette("Objects with biggest retained size"), "");

        // The view's component fills the panel in both directions, with weights of 1.0 on each
        // axis.
        add(table.getComponent(), new GridConstraints(0, 2, 2, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @Override
    @NotNull
    public ActionGroup<HeapItem> getTreeModel() {
        ActionGroup group = table.getTreeModel();
        if (group == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return group;
    }
}
