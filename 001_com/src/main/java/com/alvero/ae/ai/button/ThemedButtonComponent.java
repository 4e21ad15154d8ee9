package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.DualColor;

/**
 * Applies the bound {@link com.alvero.ui.DualColor dual color} as the component's foreground.
 */
public final class ThemedButtonComponent extends UiBinding<DualColor> {

    public ThemedButtonComponent(@NotNull DualColor source) {
        super(source);
    }

    /**
     * Requires that a component is already bound; otherwise the precondition fails.
     */
    @Override
    public void refresh() {
        Preconditions2.requireNonNull(component).setForeground(target);
    }
}
