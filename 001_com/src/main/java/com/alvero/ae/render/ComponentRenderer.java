/*
 * Adapts a cell renderer to the SparkRenderer interface. Each render call loads the cursor's
 * element into one reused context and asks the builder for a component.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ui.GridCellMapper;

import javax.swing.JComponent;

/**
 * Renders an element as the component built by a cell renderer.
 */
public final class ComponentRenderer<ElementType> implements SparkRenderer<ElementType> {

    /**
     * A single context is kept and overwritten by every render call rather than created per
     * element.
     */
    @NotNull
    private final ActionContext<ElementType> context = new ActionContext<>();

    @NotNull
    private final CellRenderer<ElementType> componentBuilder;

    public ComponentRenderer(@NotNull CellRenderer<ElementType> componentBuilder) {
        this.componentBuilder = componentBuilder;
    }

    @NotNull
    @Override
    public JComponent render(@NotNull SparkCursor<? extends ElementType> cursor) {
        // Only the element comes from the cursor; the remaining context fields always get the same
        // fixed values.
        context.set(cursor.element, false, -1, null);
        return componentBuilder.createComponent(context);
    }

    @Nullable
    @Override
    public GridCellMapper<ElementView<?>, ElementType> getLegendModel() {
        // Callers must not ask this renderer for a legend model, because the call always throws.
        throw new UnsupportedOperationException();
    }
}
