/*
 * Wraps a Graphics2D and forwards every call to it. The first time color, paint, font, stroke,
 * composite or a single rendering hint is changed through the wrapper, the old value is recorded,
 * and restoreState puts each recorded value back. Values are recorded lazily per property, so only
 * properties touched through the wrapper are reset, and the wrapper can be reused after a restore.
 * Drawing calls are guarded so that ClassCastException and NullPointerException from the delegate
 * are swallowed. Either close() or restoreState() ends a painting scope, which lets the wrapper be
 * used in try-with-resources or try/finally.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
/**
 * Simple wrapping of {@link Graphics2D} to guarantee (auto)restoring of changed properties (for example, color, font, and stroke).
 */
public final class RestoringGraphics2D extends Graphics2D implements AutoCloseable {
    /**
     * A constant that sets the default of restoreOnClose, so a new wrapper restores on close
     * unless told otherwise.
     */
    private static final boolean enabled = true;

    /**
     * Receives every call; the wrapper keeps no drawing state of its own apart from the saved
     * values below.
     */
    @NotNull
    private final Graphics2D delegate;

    /**
     * When true and disposeOnClose is false, close() calls restoreState().
     */
    private boolean restoreOnClose = enabled;

    /**
     * Each property has a flag as well as a value, because the saved value may itself be null. The
     * flag, not a null check, tells "not saved yet" apart from "saved as null".
     */
    private boolean colorSaved;
    @Nullable2
    private Color savedColor;

    private boolean fontSaved;
    @Nullable2
    private Font savedFont;

    private boolean paintSaved;
    @Nullable2
    private Paint savedPaint;

    private boolean strokeSaved;
    @Nullable2
    private Stroke savedStroke;

    /**
     * Null until the first setRenderingHint call. It maps each hint key to the value the delegate
     * held before that key was first changed through this wrapper.
     */
    @Nullable2
    private HashMap<RenderingHints.Key, Object> savedHints;

    private boolean compositeSaved;
    @Nullable2
    private Composite savedComposite;

    /**
     * Throws ClassCastException if the Graphics is not a Graphics2D. Nothing is recorded here;
     * each property is saved only when it is first set.
     */
    public RestoringGraphics2D(@NotNull Graphics graphics) {
        delegate = (Graphics2D) graphics;
    }

    @NotNull
    public static RestoringGraphics2D wrap(@NotNull Graphics graphics) {
        return new RestoringGraphics2D(graphics);
    }

    @Override
    public final void close() {
        if (disposeOnClose) {
            dispose();
        }
        else if (restoreOnClose) {
            restoreState();
        }
    }

    @NotNull
    public RestoringGraphics2D setRestoreOnClose(boolean restoreOnClose) {
        this.restoreOnClose = restoreOnClose;
        return this;
    }

    /**
     * Can be called more than once. After a restore every flag and the hint map are cleared, so
     * the next change through the wrapper records a fresh baseline.
     */
    public void restoreState() {
        // only properties changed through this wrapper are restored; each saved flag is cleared before its property is restored
        // the clip is not saved and not restored
        if (colorSaved) {
            colorSaved = false;
            delegate.setColor(savedColor);
            colorSaved = false;
            savedColor = null;
        }
        if (fontSaved) {
            fontSaved = false;
            delegate.setFont(savedFont);
            fontSaved = false;
            savedFont = null;
        }

        // Paint is restored after color on purpose. Example: the original paint is a gradient G
        // and the color is black, and setColor(red) saved both. Restoring the color to black makes
        // the delegate's paint black, and the following setPaint(G) brings the gradient back.
        if (paintSaved) {
            paintSaved = false;
            delegate.setPaint(savedPaint);
            paintSaved = false;
            savedPaint = null;
        }

        if (strokeSaved) {
            strokeSaved = false;
            delegate.setStroke(savedStroke);
            strokeSaved = false;
            savedStroke = null;
        }

        // Each key gets back the value it had before its first change. The map has no fixed order,
        // but every key is distinct, so the order does not matter.
        HashMap<RenderingHints.Key, Object> savedHints = this.savedHints;
        if (savedHints != null) {
            for (Map.Entry<RenderingHints.Key, Object> entry : savedHints.entrySet()) {
                delegate.setRenderingHint(entry.getKey(), entry.getValue());
            }
            // Clearing the map lets later setRenderingHint calls record new baselines.
            this.savedHints = null;
        }

        if (compositeSaved) {
            compositeSaved = false;
            delegate.setComposite(savedComposite);
            compositeSaved = false;
            savedComposite = null;
        }
    }
    //region Graphics2D delegates
    @Override
    public Graphics create() {
        // The returned Graphics is the delegate's own copy, not wrapped, so changes made on it are
        // neither tracked nor restored.
        return delegate.create();
    }

    @Override
    public Graphics create(int x, int y, int width, int height) {
        return delegate.create(x, y, width, height);
    }

    @Override
    public Color getColor() {
        return delegate.getColor();
    }

    @Override
    public void setColor(@Nullable2 Color c) {
        // Only the first call records a value. Example: black, then setColor(red), then
        // setColor(blue); restoreState sets black again.
        if (!colorSaved) {
            savedColor = delegate.getColor();
            colorSaved = true;
        }
        // Changing the color replaces the paint on the delegate, so the paint is captured too.
        if (!paintSaved) {
            savedPaint = delegate.getPaint();
            paintSaved = true;
        }

        delegate.setColor(c);
    }

    @Override
    public void setPaintMode() {
        // not restored
        delegate.setPaintMode();
    }

    @Override
    public void setXORMode(Color c1) {
        // not restored
        delegate.setXORMode(c1);
    }

    @Override
    public Font getFont() {
        return delegate.getFont();
    }

    @Override
    public void setFont(@Nullable2 Font font) {
        // Only the first call records the font, so restoreState returns to the font that was set
        // before the wrapper changed it.
        if (!fontSaved) {
            savedFont = delegate.getFont();
            fontSaved = true;
        }

        delegate.setFont(font);
    }

    @Override
    public FontMetrics getFontMetrics() {
        return delegate.getFontMetrics();
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        return delegate.getFontMetrics(font);
    }

    @Override
    public Rectangle getClipBounds() {
        return delegate.getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        delegate.clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        delegate.setClip(x, y, width, height);
    }

    @Override
    public Shape getClip() {
        return delegate.getClip();
    }

    @Override
    public void setClip(Shape clip) {
        delegate.setClip(clip);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // Every drawing method in this region follows this pattern: forward the call, and pass any
        // exception to suppressRenderError, which swallows some kinds and rethrows the rest.
        try {
            delegate.copyArea(x, y, width, height, dx, dy);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        try {
            delegate.drawLine(x1, y1, x2, y2);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        try {
            delegate.fillRect(x, y, width, height);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        try {
            delegate.drawRect(x, y, width, height);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        try {
            delegate.clearRect(x, y, width, height);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        try {
            delegate.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        try {
            delegate.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        try {
            delegate.drawOval(x, y, width, height);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        try {
            delegate.fillOval(x, y, width, height);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        try {
            delegate.drawArc(x, y, width, height, startAngle, arcAngle);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        try {
            delegate.fillArc(x, y, width, height, startAngle, arcAngle);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        try {
            delegate.drawPolyline(xPoints, yPoints, nPoints);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        try {
            delegate.drawPolygon(xPoints, yPoints, nPoints);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawPolygon(Polygon p) {
        try {
            delegate.drawPolygon(p);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        try {
            delegate.fillPolygon(xPoints, yPoints, nPoints);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fillPolygon(Polygon p) {
        try {
            delegate.fillPolygon(p);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        try {
            delegate.drawChars(data, offset, length, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        try {
            delegate.drawBytes(data, offset, length, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        try {
            // After a suppressed failure this returns true, the value that reports the image as
            // fully drawn.
            return delegate.drawImage(img, x, y, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        try {
            return delegate.drawImage(img, x, y, width, height, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        try {
            return delegate.drawImage(img, x, y, bgcolor, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        try {
            return delegate.drawImage(img, x, y, width, height, bgcolor, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        try {
            return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        try {
            return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    /**
     * False by default. When set, close() disposes the delegate instead of restoring its state.
     */
    private boolean disposeOnClose;

    @NotNull
    public RestoringGraphics2D setDisposeOnClose(boolean disposeOnClose) {
        this.disposeOnClose = disposeOnClose;
        return this;
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public String toString() {
        // The result is "G2D@", the identity hash in hex, then the delegate's own string in
        // braces, for example "G2D@1f{...}".
        return "G2D@" + Integer.toHexString(hashCode()) + "{" + delegate + "}";
    }

    @Override
    public boolean hitClip(int x, int y, int width, int height) {
        return delegate.hitClip(x, y, width, height);
    }

    @Override
    public Rectangle getClipBounds(Rectangle r) {
        return delegate.getClipBounds(r);
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        try {
            delegate.draw3DRect(x, y, width, height, raised);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        try {
            delegate.fill3DRect(x, y, width, height, raised);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void draw(Shape s) {
        try {
            delegate.draw(s);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        try {
            return delegate.drawImage(img, xform, obs);
        }
        catch (Exception e) {
            suppressRenderError(e);
            return true;
        }
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        try {
            delegate.drawImage(img, op, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        try {
            delegate.drawRenderedImage(img, xform);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        try {
            delegate.drawRenderableImage(img, xform);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawString(String str, int x, int y) {
        try {
            delegate.drawString(str, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawString(String str, float x, float y) {
        try {
            delegate.drawString(str, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        try {
            delegate.drawString(iterator, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        try {
            delegate.drawString(iterator, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        try {
            delegate.drawGlyphVector(g, x, y);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public void fill(Shape s) {
        try {
            delegate.fill(s);
        }
        catch (Exception e) {
            suppressRenderError(e);
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return delegate.hit(rect, s, onStroke);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return delegate.getDeviceConfiguration();
    }

    @Override
    public void setComposite(@Nullable2 Composite comp) {
        // Records the composite only on the first change, in the same way as the color.
        if (!compositeSaved) {
            savedComposite = delegate.getComposite();
            compositeSaved = true;
        }

        delegate.setComposite(comp);
    }

    @Override
    public void setPaint(@Nullable2 Paint paint) {
        // Saves only the paint. setColor saves both color and paint, because changing the color
        // also replaces the delegate's paint.
        if (!paintSaved) {
            savedPaint = delegate.getPaint();
            paintSaved = true;
        }

        delegate.setPaint(paint);
    }

    @Override
    public void setStroke(@Nullable2 Stroke s) {
        // Records the stroke only on the first change, so width or dash changes made while
        // painting are undone by restoreState.
        if (!strokeSaved) {
            savedStroke = delegate.getStroke();
            strokeSaved = true;
        }

        delegate.setStroke(s);
    }

    @Override
    public void setRenderingHint(@NotNull RenderingHints.Key hintKey, @Nullable2 Object hintValue) {
        // The map is created on first use. containsKey is used instead of get because the recorded
        // value may be null. Example: the delegate has antialiasing off, and ON is set and then
        // OFF is set; the map keeps OFF from the first call, and restoreState sets OFF.
        HashMap<RenderingHints.Key, Object> savedHints = this.savedHints;
        if (savedHints == null) {
            savedHints = new HashMap<>();
            this.savedHints = savedHints;
        }
        if (!savedHints.containsKey(hintKey)) {
            savedHints.put(hintKey, delegate.getRenderingHint(hintKey));
        }

        delegate.setRenderingHint(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return delegate.getRenderingHint(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        // Hints set through this method or addRenderingHints are not recorded, so restoreState
        // does not undo them.
        delegate.setRenderingHints(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        delegate.addRenderingHints(hints);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return delegate.getRenderingHints();
    }

    @Override
    public void translate(int x, int y) {
        // Transforms are not recorded. translate, rotate, scale, shear and setTransform stay in
        // effect on the delegate after restoreState.
        delegate.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        delegate.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        delegate.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        delegate.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        delegate.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        delegate.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform Tx) {
        delegate.transform(Tx);
    }

    @Override
    public void setTransform(AffineTransform Tx) {
        delegate.setTransform(Tx);
    }

    @Override
    public AffineTransform getTransform() {
        return delegate.getTransform();
    }

    @Override
    public Paint getPaint() {
        return delegate.getPaint();
    }

    @Override
    public Composite getComposite() {
        return delegate.getComposite();
    }

    @Override
    public void setBackground(Color color) {
        delegate.setBackground(color);
    }

    @Override
    public Color getBackground() {
        return delegate.getBackground();
    }

    @Override
    public Stroke getStroke() {
        return delegate.getStroke();
    }

    @Override
    public void clip(Shape s) {
        delegate.clip(s);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return delegate.getFontRenderContext();
    }
    //endregion

    @Nullable2
    public Object enableAntialiasing() {
        // requireNonNull cannot fail, because the call above creates the map. The value returned
        // is the one recorded when antialiasing was first changed through this wrapper, which may
        // not be the value just replaced if the hint had already been changed since the last
        // restore.
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return Preconditions2.requireNonNull(savedHints).get(RenderingHints.KEY_ANTIALIASING);
    }

    @NotNull
    public RestoringGraphics2D setAntialiasing(boolean enable) {
        if (enable) {
            enableAntialiasing();
        }
        else {
            disableAntialiasing();
        }
        return this;
    }

    public void disableAntialiasing() {
        // The prior value is recorded through setRenderingHint exactly as for enableAntialiasing,
        // so restoreState undoes it.
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Only ClassCastException and NullPointerException are swallowed. Any other exception is
     * passed to Utils.toRuntimeException, and the result is thrown.
     */
    private static void suppressRenderError(@NotNull Exception e) {
        if (!(e instanceof ClassCastException || e instanceof NullPointerException)) {
            throw Utils.toRuntimeException(e);
        }
        // suppress
    }
}
