/*
 * Collects optional callout settings through chainable setters and turns them into a new
 * CalloutPanel. Object settings left unset stay null, and sizes left unset stay at -1.
 * createCallout applies only the settings that were given, so the panel keeps its own defaults for
 * the rest. build delegates to createCallout, and each call constructs a separate panel from the
 * builder's current values.
 */
package com.alvero.ae.callout;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;

public class CalloutBuilder<T extends JComponent>
{
    @Nullable
    protected ArrowSide arrowSide;
    @Nullable
    protected Color borderColor;
    @Nullable
    protected T content;
    @Nullable
    protected Insets padding;
    /**
     * -1 means unset; createCallout applies only values of 0 or more, so any negative value passed
     * to withShadowSize or withCornerRadius is ignored rather than rejected.
     */
    protected int shadowSize = -1;
    protected int cornerRadius = -1;

    @NotNull
    public CalloutPanel<T> build() { return createCallout(); }

    @NotNull
    protected final CalloutPanel<T> createCallout()
    {
        // Each null field and each negative size is skipped, so the panel's defaults apply (for
        // example, a shadow size of 8 and a BOTTOM arrow).
        CalloutPanel<T> panel = new CalloutPanel<T>();
        if (arrowSide != null)
            panel.setArrowSide(arrowSide);
        if (borderColor != null)
            panel.setBackground(borderColor);
        if (content != null)
            panel.setContent(content);
        if (padding != null)
            panel.setPadding(padding);
        if (shadowSize >= 0)
            panel.setShadowSize(shadowSize);
        if (cornerRadius >= 0)
            panel.setCornerRadius(cornerRadius);
        return panel;
    }

    @NotNull
    public final CalloutBuilder<T> withArrowSide(@Nullable ArrowSide arrowSide)
    {
        this.arrowSide = arrowSide;
        return this;
    }

    @NotNull
    public final CalloutBuilder<T> withBorderColor(@Nullable Color borderColor)
    {
        this.borderColor = borderColor;
        return this;
    }

    @NotNull
    public final CalloutBuilder<T> withContent(@Nullable T content)
    {
        this.content = content;
        return this;
    }

    @NotNull
    public final CalloutBuilder<T> withPadding(@Nullable Insets padding)
    {
        this.padding = padding;
        return this;
    }

    @NotNull
    public final CalloutBuilder<T> withShadowSize(int shadowSize)
    {
        this.shadowSize = shadowSize;
        return this;
    }

    @NotNull
    public final CalloutBuilder<T> withCornerRadius(int cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        return this;
    }
}
