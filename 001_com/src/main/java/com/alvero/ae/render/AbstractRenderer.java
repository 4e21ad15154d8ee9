package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ElementHandler;
import com.alvero.ui.ElementLocator;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

import javax.swing.JComponent;

/**
 * Builds styled text for one content value and returns itself as the component, so each render
 * overwrites the text of the previous one.
 */
public abstract class AbstractRenderer<ElementType> extends StyledTextBuilder implements Renderer<ElementType> {

    @NotNull
    private final Delegate bridge = new Delegate(this);

    @NotNull
    @Override
    public final JComponent render(@NotNull Content<? extends ElementType> content) {
        // Clears the previous render first; the style and color sets must be set before
        // renderContent, since setStyled resolves styles against styleSet.
        reset();

        //noinspection AssignmentToSuperclassField
        styleSet = content.styleSet;
        //noinspection AssignmentToSuperclassField
        colorSet = content.colorSet;

        renderContent(content);
        return this;
    }

    @NotNull
    @Override
    public ElementHandler<ConfigModule<?>, ElementType> getDelegate() {
        return bridge;
    }

    protected abstract void renderContent(@NotNull Content<? extends ElementType> content);

    /**
     * Does nothing by default; subclasses override it to react to an element located in the
     * rendered text.
     */
    protected void onElement(@NotNull ConfigModule<?> module, @NotNull ElementType element, int hyperlinkIndex) {
    }

    @NotNull
    @Override
    public final TextOutput setStyled(@NotNull String text, @NotNull TextStyle textStyle) {
        // Styles are resolved against the current content's style set, so the same TextStyle can
        // look different per content.
        super.setStyled(text, textStyle.resolve(styleSet));
        return this;
    }

    // Forwards elements located in the rendered text to onElement
    private class Delegate extends ElementLocator {
        private Delegate(@NotNull StyledTextBuilder builder) {
            super(builder);
        }

        public void dispatchElement(@NotNull ConfigModule<?> module, @NotNull ElementType element, int hyperlinkIndex) {
            onElement(module, element, hyperlinkIndex);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void dispatchElement(@NotNull Object box, @NotNull Object value, int hyperlinkIndex) {
            // Unchecked casts: a value of another type only fails once onElement or an override
            // uses it as ElementType.
            dispatchElement((ConfigModule) box, (ElementType) value, hyperlinkIndex);
        }
    }
}
