/*
 * Supplies the Object Explorer view, which shows the outgoing references of the objects selected
 * in the object table through OutgoingRefsView. It is offered whenever the context carries an
 * object table. createComponent marks the table's selected rows into a HeapMarker from the
 * snapshot and passes that set on as it is, with no empty-selection branch of its own.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ObjectTable;
import com.alvero.ak.dominators.OutgoingRefsView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ObjectExplorerView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final HeapSnapshot objectSet;

    public ObjectExplorerView(@NotNull AppComponent2 snapshot, @NotNull final HeapSnapshot objectSet) {
        super("Object Explorer");
        this.snapshot = snapshot;
        this.objectSet = objectSet;
    }


    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return ctx.has(PropertyKeys.OBJECTS);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        // require relies on isApplicable having confirmed the OBJECTS key.
        final ObjectTable table = ctx.require(PropertyKeys.OBJECTS);
        final HeapMarker marked = objectSet.newMarkSet();
        table.markSelected(marked);
        final JComponent component = new OutgoingRefsView(this.snapshot, this.objectSet, marked).getComponent();
        // A null component becomes an IllegalStateException, which keeps the NotNull return
        // contract.
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return component;
    }


    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Objects selected in the upper table";
    }
}
