/*
 * Supplies the Merged Paths view, which shows merged reference paths to every object selected in
 * the object table through a MergedPathsPanel. It is offered whenever the context carries an
 * object table, and createComponent handles an empty selection itself. getAction returns a
 * Calculate paths action aimed at the panel's merged paths category.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ActionInfo;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.aa.grouping.MergedPathsPanel;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ui.ObjectTable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class MergedPathsView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;
    @NotNull
    private final HeapSnapshot objectSet;

    public MergedPathsView(@NotNull AppComponent2 snapshot, @NotNull final HeapSnapshot objectSet) {
        super("Merged Paths");
        this.snapshot = snapshot;
        this.objectSet = objectSet;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }


    @Override
    @NotNull
    public String getDescription() {
        return "Merged paths to objects selected in the upper table";
    }


    @Override
    public ComputedAction getAction() {
        // Each call returns a new action. loadIcon reads the image set from the snapshot's thread
        // pool every time it runs, and a missing category or image set raises
        // IllegalStateException.
        return new ComputedAction() {
            @Override
            @NotNull
            public ActionInfo getTarget() {
                ActionInfo category = MergedPathsPanel.mergedPathsCategory;
                if (category == null) {
                    throw new IllegalStateException("Method must not return null");
                }

                return category;
            }


            @Override
            @NotNull
            public String getLabel() {
                return "Calculate paths";
            }


            @Override
            @NotNull
            public Icon loadIcon() {
                ImageSet imageSet = snapshot.getThreadPool().imageSet;
                if (imageSet == null) {
                    throw new IllegalStateException("Method must not return null");
                }

                return imageSet;
            }
        };
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return ctx.has(PropertyKeys.OBJECTS);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        // require relies on isApplicable having already confirmed the OBJECTS key.
        final ObjectTable table = ctx.require(PropertyKeys.OBJECTS);
        final HeapMarker marked = objectSet.newMarkSet();
        table.markSelected(marked);
        // An empty selection gets a panel showing the same text that getEmptyMessage returns, so
        // the message is defined in one place.
        if (marked.isEmpty()) {
            final JPanel panel = SwingUtils.createPanel(getEmptyMessage());
            if (panel == null) {
                throw new IllegalStateException("Method must not return null");
            }

            return panel;
        }

        return new MergedPathsPanel(this.snapshot, objectSet, marked);
    }
}
