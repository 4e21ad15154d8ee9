/*
 * Paints a Swing button as a rounded, gradient-filled shape whose colors fade between two theme
 * states as the mouse enters and leaves. Each button gets its own instance. Its Animator feeds
 * progress to the gradient and color blends created in the constructor, and a mouse listener
 * starts the forward or backward transition. paint fills the shape, then calls BasicButtonUI's
 * private layout through reflection to fill its iconRect and textRect fields before painting the
 * icon and the text. ButtonBorder reads getBackgroundColor from here, so the outline follows the
 * same animation.
 */
package com.alvero.laf.metal;

import com.alvero.ui.ComponentBooleanMap;
import com.alvero.ui.Painting;
import com.alvero.util2.FieldAccessor;
import com.alvero.support.MethodInvoker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jetbrains.annotations.NotNull;

public final class ButtonUi extends BasicButtonUI {
    /**
     * Marks buttons to be drawn as default even when they are not a JButton that is its root
     * pane's default.
     */
    @NotNull
    public final static ComponentBooleanMap defaultButtonDetector = new ComponentBooleanMap();
    /** The same default-button flag under the names its callers use. */
    public final static ComponentBooleanMap DEFAULT_BUTTON = defaultButtonDetector, PRIMARY = defaultButtonDetector, DEFAULT = defaultButtonDetector;
    
    @NotNull
    private final AbstractButton button;
    @NotNull
    private final Animator animator;
    
    @NotNull
    private final GradientBlend normalGradient;
    @NotNull
    private final GradientBlend defaultGradient;
    
    @NotNull
    private final ColorBlend normalBackground;
    @NotNull
    private final ColorBlend defaultBackground;
    
    @NotNull
    private final ColorBlend normalText;
    
    @NotNull
    private final HoverListener hoverListener;
    
    public ButtonUi(@NotNull AbstractButton button) {
        if (button == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.button = button;
        // Each frame only repaints; paint then reads the blend colors that the listeners updated
        // just before.
        this.animator = new Animator(button) {
            @Override
            public void onFrame() {
                ButtonUi.this.button.repaint();
            }
        };
        
        final Theme.ButtonTheme theme = Theme.buttonTheme;
        // Each blend registers itself with the animator, so all of them receive progress from
        // every run.
        normalGradient = new GradientBlend(animator, theme.defaultButton, theme.pressedButton);
        defaultGradient = new GradientBlend(animator, theme.defaultShade, theme.pressedShade);
        normalBackground = new ColorBlend(animator, theme.disabledBackground, theme.pressedGray);
        defaultBackground = new ColorBlend(animator, theme.hoverColor, theme.hoverLight);
        normalText = new ColorBlend(animator, theme.foreground, theme.textPair);
        
        hoverListener = new HoverListener();
    }
    
    //called by reflection
    public static ComponentUI createUI(@NotNull JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Returns a new instance per component because the UI holds the button and its animation
        // state. A component that is not an AbstractButton throws ClassCastException.
        return new ButtonUi((AbstractButton)c);
    }
    
    @Override
    public void installUI(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.installUI(component);
        // Paired with the removal in uninstallUI, so reinstalling the UI doesn't add a second
        // hover listener.
        this.button.addMouseListener(hoverListener);
    }
    
    @Override
    public void uninstallUI(@NotNull JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.uninstallUI(component);
        this.button.removeMouseListener(hoverListener);
    }
    
    private boolean isDefaultButton() {
        // True when the button is its root pane's default or the map has it set; other
        // AbstractButton types can qualify only through the map.
        return button instanceof JButton && ((JButton)button).isDefaultButton() || defaultButtonDetector.isSet(button);
    }
    
    @NotNull
    final Color getBackgroundColor() {
        // While armed, fixed theme colors are used instead of the animated blends; a null theme
        // color falls through to the exception below.
        if (button.getModel().isArmed()) {
            final ColorUIResource color = isDefaultButton()? Theme.buttonTheme.hoverLighter : Theme.buttonTheme.borderGray;
            if (color != null) return color;
        }
        else if (isDefaultButton()) {
            Color color = defaultBackground.getColor();
            if (color != null) return color;
        }
        else {
            Color color = normalBackground.getColor();
            if (color != null) return color;
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    private Rectangle getIconRect() {
        // BasicButtonUI's layout fills these rectangles, so read them only after layoutText has
        // run in the same paint.
        return (Rectangle)FieldAccessor.readField(BasicButtonUI.class, "iconRect", this);
    }
    
    private Rectangle getTextRect() {
        return (Rectangle)FieldAccessor.readField(BasicButtonUI.class, "textRect", this);
    }
    
    private String layoutText(AbstractButton button, FontMetrics metrics, int dx, int dy) {
        try {
            // Calls the superclass's private layout, which fits text and icon into the given width
            // and height and returns the possibly clipped text. Any reflection failure is rethrown
            // unchecked.
            return (String)new MethodInvoker(
                    BasicButtonUI.class,
                    "layout",
                    AbstractButton.class,
                    FontMetrics.class,
                    int.class, int.class
            ).invoke(this, button, metrics, dx, dy);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void paintText(
            @NotNull Graphics graphics, @NotNull JComponent component, @NotNull Rectangle textRectangle,
            @NotNull String text) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (textRectangle == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // Empty text has nothing to paint. Returning here also keeps the TextLayout below from
        // being built on an empty string, which its constructor rejects.
        if (text.isEmpty()) return;
    
        final ButtonModel model = button.getModel();
        final FontMetrics metrics = Painting.getComponentFontMetrics(graphics, component);
        final int mnemonicIndex = button.getDisplayedMnemonicIndex();
        
        
        if (model.isEnabled()) {
            /**** paint enabled text ****/
            final GraphicsContext context = new GraphicsContext(graphics);
            try {
                context.enableAntialiasing();
                // Both coordinates add BasicButtonUI's text shift offset; y also adds the ascent
                // because text is placed by its baseline.
                final int x = textRectangle.x + getTextShiftOffset();
                final int y = textRectangle.y + metrics.getAscent() + getTextShiftOffset();
                
                final Theme.ButtonTheme theme = Theme.buttonTheme;
                // A default button that is not armed gets a stroked outline of its text glyphs in
                // the focus color, half a pixel lower, drawn before the fill so the fill sits on
                // top.
                boolean paintFocus = isDefaultButton() && !model.isArmed();
                if (paintFocus) {
                    context.setColor(theme.focusColor);
                    
                    final TextLayout layout = new TextLayout(text, context.getFont(), context.getFontRenderContext());
                    final Shape outline = layout.getOutline(AffineTransform.getTranslateInstance(x, y + .5));
                    context.setStroke(theme.focusStroke);
                    context.draw(outline);
                }
                // A default button always has white text; other buttons use the animated text
                // blend.
                final Color textColor = isDefaultButton()?
                        theme.white :
                        normalText.getColor();
                graphics.setColor(textColor);
                Painting.drawStringUnderlined(component, graphics, text, mnemonicIndex, x, y);
            }
            finally {
                context.restore();
            }
        }
        else {
            /**** paint disabled text ****/
            graphics.setColor(button.getBackground().brighter());
            // Disabled text is drawn twice, a brighter copy at the layout position and a darker
            // copy one pixel up and left, both derived from the background color, which gives an
            // engraved look.
            Painting.drawStringUnderlined(
                    component, graphics, text, mnemonicIndex,
                    textRectangle.x, textRectangle.y + metrics.getAscent()
            );
            graphics.setColor(button.getBackground().darker());
            Painting.drawStringUnderlined(
                    component, graphics, text, mnemonicIndex,
                    textRectangle.x - 1, textRectangle.y + metrics.getAscent() - 1
            );
        }
    }
    
    @Override
    public void paint(Graphics graphics, JComponent component) {
        final GraphicsContext context = new GraphicsContext(graphics);
        try {
            context.enableAntialiasing();
            
            final Theme.ButtonTheme theme = Theme.buttonTheme;
            // An armed button uses a fixed gradient pair; otherwise the gradient comes from the
            // blend that matches the button kind.
            if (button.getModel().isArmed()) {
                ColorPair shade = isDefaultButton()? theme.focusShade : theme.rolloverButton;
                //noinspection MagicConstant
                context.setPaint(new GradientPaint(0, 0, shade.primaryColor, 0, button.getHeight() - 1, shade.secondaryColor));
            }
            else {
                final ColorPair gradient = this.isDefaultButton()? this.defaultGradient.getGradient() : this.normalGradient.getGradient();
                // Vertical gradient from the top row to the bottom row, with the primary color at
                // the top.
                context.setPaint(new GradientPaint(0, 0, gradient.primaryColor, 0, component.getHeight() - 1, gradient.secondaryColor));
            }
            // Filled at full size, whereas the border outline uses width − 1 and height − 1.
            graphics.fillRoundRect(0, 0, component.getWidth(), component.getHeight(), theme.arc, theme.arc);
            
            // Layout must run before the two rectangle reads below, because it fills iconRect and
            // textRect.
            final String text = layoutText(
                    button, Painting.getComponentFontMetrics(context, button),
                    button.getWidth(), button.getHeight()
            );
            paintIcon(context, component, getIconRect());
            paintText(context, component, getTextRect(), text);
        }
        finally {
            context.restore();
        }
    }
    
    private final class HoverListener extends MouseAdapter {
        
        @Override
        public void mouseEntered(@NotNull MouseEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // A disabled button starts no hover animation.
            if (!button.isEnabled()) return;
            
            animator.transition(true);
        }
        
        @Override
        public void mouseExited(@NotNull MouseEvent e) {
            if (e == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Exit always reverses, so a button disabled while hovered still fades back.
            animator.transition(false);
        }
    }
}
