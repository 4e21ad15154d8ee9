/*
 * Renders one element taken from a SparkCursor into styled text, and the renderer itself is the
 * builder and the Swing component it returns. render clears the builder, copies the cursor's found
 * flag and index into the inherited inverted and selectedIndex fields, and then calls the
 * subclass's renderContent. Every setStyled call made while rendering resolves its style against
 * that inverted flag. One Delegate instance serves as both the element handler and the
 * point-to-element mapper: it answers position queries through the builder and passes dispatched
 * elements to onElement.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ElementHandler;
import com.alvero.ui.ElementLocator;
import com.alvero.ui.GridCellMapper;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

import javax.swing.JComponent;

public abstract class AbstractRenderer<ElementType> extends StyledTextBuilder implements SparkRenderer<ElementType> {

    /**
     * Created once with this builder and returned by both getDelegate and getLegendModel, so both
     * views share the same element bookkeeping.
     */
    @NotNull
    private final Delegate bridge = new Delegate(this);

    @NotNull
    @Override
    public final JComponent render(@NotNull SparkCursor<? extends ElementType> content) {
        // Runs before the cursor's values are copied, because the same object is returned as the
        // component for every call.
        reset();

        // The selected node draws its styles inverted, and its selected hyperlink is the
        // cursor's index.
        //noinspection AssignmentToSuperclassField
        inverted = content.found;
        //noinspection AssignmentToSuperclassField
        selectedIndex = content.index;

        renderContent(content);
        // The builder itself is the returned component, so each render call reuses one component.
        return this;
    }

    @NotNull
    public ElementHandler<ElementView<?>, ElementType> getDelegate() {
        return bridge;
    }

    /** The element under a point of the rendered text, for ElementView's clicks and hover. */
    @NotNull
    @Override
    public GridCellMapper<ElementView<?>, ElementType> getLegendModel() {
        return bridge;
    }

    protected abstract void renderContent(@NotNull SparkCursor<? extends ElementType> content);

    /**
     * The default does nothing; subclasses override it to react to an element of the rendered
     * text.
     */
    protected void onElement(@NotNull ElementView<?> module, @NotNull ElementType element, int hyperlinkIndex) {
    }

    @NotNull
    @Override
    public final TextOutput setStyled(@NotNull String text, @NotNull TextStyle textStyle) {
        // Final so that every styled run, including those appended by renderContent, is resolved
        // against the inverted flag set in render.
        super.setStyled(text, textStyle.resolve(inverted));
        return this;
    }

    // Forwards elements located in the rendered text to onElement
    private class Delegate extends ElementLocator<ElementView<?>, ElementType>
            implements GridCellMapper<ElementView<?>, ElementType> {
        private Delegate(@NotNull StyledTextBuilder builder) {
            super(builder);
        }

        public void dispatchElement(@NotNull ElementView<?> module, @NotNull ElementType element, int hyperlinkIndex) {
            onElement(module, element, hyperlinkIndex);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void dispatchElement(@NotNull Object box, @NotNull Object value, int hyperlinkIndex) {
            // Casts the untyped arguments and calls the typed overload, which forwards them to
            // onElement.
            dispatchElement((ElementView<?>) box, (ElementType) value, hyperlinkIndex);
        }

        @Override
        public void assign(@NotNull ElementView<?> component, @NotNull ElementType element, int index) {
            handleElement(component, element, index);
        }

        @Override
        public int getElementIndexAt(int x, int y) {
            return selectableIndexAt(x, y);
        }

        @Override
        public Object getElementAt(int x, int y) {
            return elementAt(x, y);
        }
    }
}
