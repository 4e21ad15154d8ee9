/*
 * Graphics2D wrapper that forwards each call to the wrapped Graphics and records the value of
 * color, paint, font, stroke, composite and each single rendering hint as it stood before the
 * first change made through the wrapper. restore writes those values back and clears the record;
 * close calls restore, or disposes the delegate instead when dispose-on-close is set. Draw calls
 * pass delegate exceptions to rethrowUnexpected, so a ClassCastException or NullPointerException
 * from the delegate ends the call quietly with nothing drawn.
 */
package com.alvero.laf.metal;

import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>A convenience wrapper for Graphics and Graphics2D, that keeps track of modifications and can restore to an
 * 'original' state.</p>
 * <p>To be used in their typical form of:</p>
 * <pre>
 * public void draw(final Graphics g) {
 *   try (GraphicsContext g2d = GraphicsContext.wrap(g)) {
 *     ...
 *     g2d.setColor(<i>color</i>);
 *     g2d.setFont(<i>font</i>);
 *     g2d.drawString(...);
 *     ...
 *   }
 * }
 * </pre>
 * <p>Doing so will cause the Graphics context to be restored on close, so other code does not have to care for
 * modifications made to the wrapper context.</p>
 * <p>Modifications of transforms, clip and background are not tracked.</p>
 */
@SuppressWarnings({"SuspiciousMethodCalls", "CastToConcreteClass"})
public final class GraphicsContext extends Graphics2D implements AutoCloseable {

	// When false, no setter records anything and restore returns at once, so the wrapper only
	// forwards calls.
	private static final boolean ENABLED = true;

	// The caller's own Graphics, not a copy; every change made through this wrapper lands on it,
	// which is why restore has to write the originals back.
	@NotNull
	private final Graphics2D delegate;

	// One flag per tracked property marks that its original is recorded. The flags are needed
	// because a recorded original may itself be null, which the saved field alone could not tell
	// apart from nothing recorded.
	private boolean colorSaved, fontSaved, paintSaved, strokeSaved, compositeSaved;
	@Nullable
	private Color savedColor;
	@Nullable
	private Font savedFont;
	@Nullable
	private Paint savedPaint;
	@Nullable
	private Stroke savedStroke;
	// Maps each hint key changed through setRenderingHint to its value before the first change;
	// null means no hint was changed since the last restore.
	@Nullable
	private HashMap<RenderingHints.Key, Object> savedHints;
	@Nullable
	private Composite savedComposite;

	// With both flags at their defaults, close restores and does not dispose.
	private boolean restoreOnClose = true;
	private boolean disposeOnClose;

	// The cast throws ClassCastException for a Graphics that is not a Graphics2D, so only
	// Graphics2D instances can be wrapped.
	public GraphicsContext(@NotNull final Graphics g) {
		super();
		delegate = (Graphics2D) g;
	}

	@NotNull
	public static GraphicsContext wrap(@NotNull final Graphics g) {
		return new GraphicsContext(g);
	}

	@Override
	public void close() {
		if (disposeOnClose) {
			dispose();
		} else if (restoreOnClose) {
			restore();
		}
	}

	@NotNull
	public GraphicsContext setRestoreOnClose(final boolean restoreOnClose) {
		this.restoreOnClose = restoreOnClose;
		return this;
	}

	// Resets each tracked property and clears its record, so the next change captures a new
	// original. Color is restored before paint, so when both were changed the paint saved before
	// the first change is the final one. Hints are restored in HashMap order. Transform, clip, background,
	// XOR mode and hints set through setRenderingHints or addRenderingHints are not undone.
	public void restore() {
		//noinspection ConstantConditions
		if (!ENABLED) {
			return;
		}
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
		// Only the first value per key was recorded, so enableAntialiasing followed by
		// disableAntialiasing restores the antialiasing hint from before both calls, not the ON
		// value.
		if (savedHints != null) {
			for (final Map.Entry<RenderingHints.Key, Object> entry : savedHints.entrySet()) {
				delegate.setRenderingHint(entry.getKey(), entry.getValue());
			}
			savedHints = null;
		}
		if (compositeSaved) {
			compositeSaved = false;
			delegate.setComposite(savedComposite);
			compositeSaved = false;
			savedComposite = null;
		}
	}

	@Override
	public Graphics create() {
		return delegate.create();
	}

	@Override
	public Graphics create(final int x, final int y, final int width, final int height) {
		return delegate.create(x, y, width, height);
	}

	@Override
	public Color getColor() {
		return delegate.getColor();
	}

	@Override
	public void setColor(@Nullable final Color c) {
		//noinspection ConstantConditions
		if (ENABLED && !colorSaved) {
			savedColor = delegate.getColor();
			colorSaved = true;
		}
		//noinspection ConstantConditions
		if (ENABLED && !paintSaved) {
			savedPaint = delegate.getPaint();
			paintSaved = true;
		}
		delegate.setColor(c);
	}

	@Override
	public void setPaintMode() {
		delegate.setPaintMode();
	}

	@Override
	public void setXORMode(final Color xorColor) {
		delegate.setXORMode(xorColor);
	}

	@Override
	public Font getFont() {
		return delegate.getFont();
	}

	@Override
	public void setFont(@Nullable final Font font) {
		//noinspection ConstantConditions
		if (ENABLED && !fontSaved) {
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
	public FontMetrics getFontMetrics(final Font f) {
		return delegate.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		return delegate.getClipBounds();
	}

	@Override
	public void clipRect(final int x, final int y, final int width, final int height) {
		delegate.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(final int x, final int y, final int width, final int height) {
		delegate.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip() {
		return delegate.getClip();
	}

	@Override
	public void setClip(final Shape clip) {
		delegate.setClip(clip);
	}

	@Override
	public void copyArea(final int x, final int y, final int width, final int height, final int dx, final int dy) {
		// Each draw method wraps the delegate call this way: a ClassCastException or
		// NullPointerException returns normally with nothing drawn, while anything else
		// propagates.
		try {
			delegate.copyArea(x, y, width, height, dx, dy);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		try {
			delegate.drawLine(x1, y1, x2, y2);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillRect(final int x, final int y, final int width, final int height) {
		try {
			delegate.fillRect(x, y, width, height);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawRect(final int x, final int y, final int width, final int height) {
		try {
			delegate.drawRect(x, y, width, height);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void clearRect(final int x, final int y, final int width, final int height) {
		try {
			delegate.clearRect(x, y, width, height);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		try {
			delegate.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		try {
			delegate.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawOval(final int x, final int y, final int width, final int height) {
		try {
			delegate.drawOval(x, y, width, height);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillOval(final int x, final int y, final int width, final int height) {
		try {
			delegate.fillOval(x, y, width, height);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		try {
			delegate.drawArc(x, y, width, height, startAngle, arcAngle);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		try {
			delegate.fillArc(x, y, width, height, startAngle, arcAngle);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints) {
		try {
			delegate.drawPolyline(xPoints, yPoints, nPoints);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
		try {
			delegate.drawPolygon(xPoints, yPoints, nPoints);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawPolygon(final Polygon p) {
		try {
			delegate.drawPolygon(p);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
		try {
			delegate.fillPolygon(xPoints, yPoints, nPoints);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fillPolygon(final Polygon p) {
		try {
			delegate.fillPolygon(p);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawChars(final char[] data, final int offset, final int length, final int x, final int y) {
		try {
			delegate.drawChars(data, offset, length, x, y);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawBytes(final byte[] data, final int offset, final int length, final int x, final int y) {
		try {
			delegate.drawBytes(data, offset, length, x, y);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public boolean drawImage(final Image img, final int x, final int y, final ImageObserver observer) {
		try {
			return delegate.drawImage(img, x, y, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		// Reached only when the delegate threw one of the swallowed exception types, so the caller
		// is told true although nothing was drawn.
		return true;
	}

	@Override
	public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer) {
		try {
			return delegate.drawImage(img, x, y, width, height, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@Override
	public boolean drawImage(final Image img, final int x, final int y, final Color bgColor, final ImageObserver observer) {
		try {
			return delegate.drawImage(img, x, y, bgColor, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@Override
	public boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final Color bgColor,
							 final ImageObserver observer) {
		try {
			return delegate.drawImage(img, x, y, width, height, bgColor, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@Override
	public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1,
							 final int sx2, final int sy2, final ImageObserver observer) {
		try {
			return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@Override
	public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1,
							 final int sx2, final int sy2, final Color bgColor, final ImageObserver observer) {
		try {
			return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgColor, observer);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@NotNull
	public GraphicsContext setDisposeOnClose(final boolean closeOnClose) {
		this.disposeOnClose = closeOnClose;
		return this;
	}

	@Override
	public void dispose() {
		delegate.dispose();
	}

	@Override
	public String toString() {
		// Identity hash in hex followed by the delegate's own string, to tell wrappers over the
		// same Graphics apart.
		return "G2D@" + Integer.toHexString(hashCode()) + "{" + delegate + '}';
	}

	@Override
	public boolean hitClip(final int x, final int y, final int width, final int height) {
		return delegate.hitClip(x, y, width, height);
	}

	@Override
	public Rectangle getClipBounds(final Rectangle r) {
		return delegate.getClipBounds(r);
	}

	@Override
	public void draw3DRect(final int x, final int y, final int width, final int height, final boolean raised) {
		try {
			delegate.draw3DRect(x, y, width, height, raised);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fill3DRect(final int x, final int y, final int width, final int height, final boolean raised) {
		try {
			delegate.fill3DRect(x, y, width, height, raised);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void draw(final Shape s) {
		try {
			delegate.draw(s);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public boolean drawImage(final Image img, final AffineTransform xform, final ImageObserver obs) {
		try {
			return delegate.drawImage(img, xform, obs);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
		return true;
	}

	@Override
	public void drawImage(final BufferedImage img, final BufferedImageOp op, final int x, final int y) {
		try {
			delegate.drawImage(img, op, x, y);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawRenderedImage(final RenderedImage img, final AffineTransform xform) {
		try {
			delegate.drawRenderedImage(img, xform);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawRenderableImage(final RenderableImage img, final AffineTransform xform) {
		try {
			delegate.drawRenderableImage(img, xform);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawString(final String str, final int x, final int y) {
		try {
			delegate.drawString(str, x, y);
		} catch (Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawString(final String str, final float x, final float y) {
		try {
			delegate.drawString(str, x, y);
		} catch (Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawString(final AttributedCharacterIterator iterator, final int x, final int y) {
		try {
			delegate.drawString(iterator, x, y);
		} catch (Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawString(final AttributedCharacterIterator iterator, final float x, final float y) {
		try {
			delegate.drawString(iterator, x, y);
		} catch (Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void drawGlyphVector(final GlyphVector g, final float x, final float y) {
		try {
			delegate.drawGlyphVector(g, x, y);
		} catch (final Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public void fill(final Shape s) {
		try {
			delegate.fill(s);
		} catch (Exception e) {
			rethrowUnexpected(e);
		}
	}

	@Override
	public boolean hit(final Rectangle rect, final Shape s, final boolean onStroke) {
		return delegate.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return delegate.getDeviceConfiguration();
	}

	@Override
	public void setComposite(@Nullable final Composite comp) {
		//noinspection ConstantConditions
		if (ENABLED && !compositeSaved) {
			savedComposite = delegate.getComposite();
			compositeSaved = true;
		}
		delegate.setComposite(comp);
	}

	// Color and paint are tracked separately, but setColor also captures the paint, since changing
	// the color replaces the paint on the delegate.
	@Override
	public void setPaint(@Nullable final Paint paint) {
		//noinspection ConstantConditions
		if (ENABLED && !paintSaved) {
			savedPaint = delegate.getPaint();
			paintSaved = true;
		}
		delegate.setPaint(paint);
	}

	@Override
	public void setStroke(@Nullable final Stroke s) {
		//noinspection ConstantConditions
		if (ENABLED && !strokeSaved) {
			savedStroke = delegate.getStroke();
			strokeSaved = true;
		}
		delegate.setStroke(s);
	}

	@NotNull
	public GraphicsContext setAntialiasing(final boolean enable) {
		if (enable) {
			enableAntialiasing();
		} else {
			disableAntialiasing();
		}
		return this;
	}

	/** Returns the antialiasing hint saved before the first change through this context. */
	@Nullable
	public Object enableAntialiasing() {
		//noinspection ConstantConditions
		if (ENABLED) {
			// setRenderingHint has just created the hints map if it was missing, so the check
			// below holds whenever ENABLED is true. Calling this twice returns the same original,
			// not the ON value set the first time.
			setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (savedHints == null) {
				Checks.assertionFailed();
			}
			return savedHints.get(RenderingHints.KEY_ANTIALIASING);
		}
		// Reached only when ENABLED is false, since nothing is recorded then.
		return null;
	}

	// Records the original hint the same way as enableAntialiasing but returns nothing.
	public void disableAntialiasing() {
		setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	@Override
	public void setRenderingHint(@NotNull final RenderingHints.Key key, @Nullable final Object value) {
		//noinspection ConstantConditions
		if (ENABLED) {
			// The map is created lazily, so a context that never changes a hint leaves savedHints
			// null and restore skips the hint step.
			if (savedHints == null) {
				savedHints = new HashMap<RenderingHints.Key, Object>();
			}
			// containsKey rather than get, so an original value of null still counts as recorded
			// and is not overwritten by later calls.
			if (!savedHints.containsKey(key)) {
				savedHints.put(key, delegate.getRenderingHint(key));
			}
		}
		delegate.setRenderingHint(key, value);
	}

	@Override
	public Object getRenderingHint(final RenderingHints.Key hintKey) {
		return delegate.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(final Map<?, ?> hints) {
		// Bypasses recording; hints replaced here are not undone by restore.
		delegate.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(final Map<?, ?> hints) {
		// Also unrecorded, like setRenderingHints.
		delegate.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return delegate.getRenderingHints();
	}

	@Override
	public void translate(final int x, final int y) {
		delegate.translate(x, y);
	}

	@Override
	public void translate(final double tx, final double ty) {
		delegate.translate(tx, ty);
	}

	@Override
	public void rotate(final double theta) {
		delegate.rotate(theta);
	}

	@Override
	public void rotate(final double theta, final double x, final double y) {
		delegate.rotate(theta, x, y);
	}

	@Override
	public void scale(final double sx, final double sy) {
		delegate.scale(sx, sy);
	}

	@Override
	public void shear(final double shx, final double shy) {
		delegate.shear(shx, shy);
	}

	@Override
	public void transform(final AffineTransform Tx) {
		delegate.transform(Tx);
	}

	@Override
	public void setTransform(final AffineTransform Tx) {
		// Transform changes go straight to the delegate and survive restore, as do clip and
		// background.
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
	public void setBackground(final Color color) {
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
	public void clip(final Shape s) {
		delegate.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return delegate.getFontRenderContext();
	}

	private static void rethrowUnexpected(@NotNull final Exception e) {
		// ClassCastException and NullPointerException from the delegate are swallowed, anything else is rethrown
		if (e instanceof ClassCastException || e instanceof NullPointerException) {
			return;
		}
		// Any other exception is thrown on through the value asUnchecked returns, so checked
		// exceptions need no throws clause on the overridden draw methods.
		throw MathUtils.asUnchecked(e);
	}

}
