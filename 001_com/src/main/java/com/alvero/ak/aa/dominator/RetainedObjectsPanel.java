/*
 * Swing panel that shows a DominatorsView table for one marked set, exported under the given
 * section title. It serves as its own component and hands out the table's tree.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.di.AppComponent2;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.export.ExportSection;
import com.alvero.ak.dominators.DominatorsView;
import com.alvero.ui.overview.Presentable;
import com.alvero.ak.table.DataView;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class RetainedObjectsPanel extends JPanel implements Presentable<Reference> {
    private final DominatorsView table;

    public RetainedObjectsPanel(@NotNull AppComponent2 component, @NotNull HeapSnapshot memoryPart, @NotNull HeapMarker snapshot) {
        super(new GridBagLayout());
        // Creating the RetainedSet computes the whole set's retained size right away, so building
        // this panel does that work.
        table = new DominatorsView(component, memoryPart, new RetainedSet(memoryPart, snapshot), new ExportSection("Objects with biggest retained size"), "");
        // The table fills its cell in both directions, with weight 1.0 each way.
        this.add(table.getComponent(), new GridConstraints(0, 2, 2, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return this;
    }

    @Override
    @NotNull
    public DataView<Reference> getTree() {
        return table.getTree();
    }
}
