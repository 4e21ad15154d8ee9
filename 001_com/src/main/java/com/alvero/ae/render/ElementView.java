/*
 * Draws the model's nodes as rectangles laid out by a FlameLayout and handles mouse interaction
 * with them. Model changes and changes to zoom root, width or alignment all go through update. It
 * records the current node and scroll position in a ViewState, rebuilds the layout, then restores
 * them. Painting walks the nodes inside the clip, fills each one and stamps the renderer's
 * component on it through a CellRendererPane, then paints the hovered node enlarged on top. Mouse
 * movement updates, in order, the hover node, the renderer's sub-item selection, the tooltip and
 * the cursor; clicks either assign that selection or zoom into a node.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.LazyValue;
import com.alvero.ui.ColorLine;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridCellMapper;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.VisibilityListener;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ae.callout.PopupState;
import com.alvero.ae.callout.ProxyPanel;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.laf.MenuTheme;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.tooltip.TooltipProvider;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.render.RenderPanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ElementView<ElementType> extends RenderPanel<ElementType> {
    /**
     * Thirty percent source-over, used to draw the view's background colour faintly over a node's
     * fill as the top and right separator lines.
     */
    @NotNull
    private static final AlphaComposite HIGHLIGHT_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

    /**
     * Source of the elements; every change it reports triggers refresh.
     */
    @NotNull
    private final ElementModel<ElementType> model;
    /**
     * Built from the model and owns node positions, depth, width, zoom root and palette; all hit
     * tests go through it.
     */
    @NotNull
    private final FlameLayout<ElementType> layout;
    /**
     * Added as a child in the constructor so renderer components can be painted in place without
     * being part of the component tree.
     */
    @NotNull
    private final CellRendererPane rendererPane = new CellRendererPane();

    /**
     * Produces the component drawn inside each node; its legend model, when present, maps points
     * inside that component to sub-items.
     */
    @NotNull
    private SparkRenderer<? super ElementType> renderer = new ObjectRenderer();
    /**
     * When null, updateTooltip always detaches the tooltip, so no tooltip appears.
     */
    private SparkRenderer<? super ElementType> tooltipRenderer;

    /**
     * Builds the TooltipPanel on first use only.
     */
    @NotNull private final TooltipFactory tooltip = new TooltipFactory();
    /**
     * Starts as Palette.EMPTY; setColors replaces it without repainting.
     */
    @NotNull private Palette colors = Palette.EMPTY;
    /**
     * Nesting count of update calls; setZoom and select return at once while it is positive,
     * because validating inside update can run doLayout and call setZoom again.
     */
    private int updateDepth = 0;
    /**
     * The sub-item under the mouse as reported by the renderer's legend model; when non-null, a
     * left click assigns it instead of zooming, and the cursor is a hand.
     */
    @Nullable
    private Selection selection;
    /**
     * Node under the mouse; paintHover draws it last, enlarged.
     */
    @Nullable
    private SparkNode<ElementType> hoverElement;
    /**
     * Node last pressed; painted in the table selection colour and kept across rebuilds by its
     * model key.
     */
    @Nullable
    private SparkNode<ElementType> currentElement;

    /**
     * Registering the model listener, the mouse handler, the hide listener and the tooltip
     * provider here means the view reacts to all of them for its whole life; updateUI runs last so
     * the theme background is set.
     */
    public ElementView(@NotNull ElementModel<ElementType> model) {
        this.model = model;
        this.layout = new FlameLayout<>(model);

        add(rendererPane);
        model.addListener(new ModelListener<ElementType>() {
            @Override
            public void onModelChanged(@NotNull ElementModel<ElementType> model) {
                refresh();
            }
        });

        final MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        new VisibilityListener(this) {
            @Override
            protected void onHidden() {
                updateTooltip(null);
            }
        };
        TooltipManager.getInstance().register(this)
                .setTooltipProvider(this, (TooltipProvider) this::getTooltipObject)
                .setAnchor(this, LabelPosition.CUSTOM);
        setOpaque(true);
        updateUI();
    }

    @NotNull
    public Palette getColors() {
        return colors;
    }

    /**
     * Stores only; the caller must repaint for the new colours to show.
     */
    public void setColors(@NotNull Palette colors) {
        this.colors = colors;
    }

    public void setPalette(@NotNull Palette colors) { setColors(colors); }

    /** The export's description of the view (Export to... writes it as a PNG image). */
    @Override
    @NotNull
    public Palette getPalette() { return getColors(); }

    /** The nodes fill the layout's height, at the bottom of the view. */
    @Override
    @NotNull
    public Geometry getGeometry() { return layout::getHeight; }

    /** The node renderer or the colour palette, under the one name callers use for both. */
    public final void addRenderer(@NotNull SparkRenderer<? super ElementType> renderer) { setRenderer(renderer); }

    public final void addRenderer(@NotNull Palette colors) { setColors(colors); }

    /**
     * Rebuilds the layout through update so scroll position and current node survive the rebuild.
     */
    public final void refresh() {
        update(layout::rebuild);
    }

    /**
     * Order matters: the ViewState must be taken before the consumer changes the layout, because
     * it records keys and positions from the old nodes. Hover is cleared since the old hover node
     * may no longer exist. The view is revalidated only when the layout depth differs from the
     * depth before the change, and scroll is restored after that so it uses the new size.
     */
    private void update(@NotNull Consumer<ViewState<ElementType>> consumer) {
        updateDepth++;
        final ViewState state = new ViewState<>(this);

        consumer.accept(state);
        setHoverElement(null);
        if (state.getFirstRow() != layout.getDepth())  {
            invalidate();
            SwingUtils2.validateIfInvalid(this);
        }
        state.restoreScroll();
        repaint();
        updateDepth--;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setBackground(ThemeColors.iconBase.getBackgroundColor());
    }

    @NotNull
    public final ElementModel<ElementType> getModel() {
        return model;
    }

    @Nullable
    public final SparkNode<ElementType> getHoverElement() {
        return hoverElement;
    }

    /**
     * Equal nodes return early with no repaint; otherwise only the old and new node areas are
     * repainted, not the whole view.
     */
    public final void setHoverElement(@Nullable SparkNode<ElementType> newElement) {
        final SparkNode<ElementType> oldElement = this.hoverElement;

        if (Objects.equals(oldElement, newElement))  return;
        this.hoverElement = newElement;
        repaintElements(oldElement, newElement);
    }

    @NotNull
    private Rectangle elementBounds(@NotNull SparkNode<?> element) {
        final MenuTheme ct = ThemeColors.iconBase;
        final Insets margin = ct.margin;
        final int top = margin.top + 2;
        final int left = margin.left + 2;

        return new Rectangle(element.getX() - left, element.getY() - top,
                element.getWidth() + left + margin.right + 2, layout.getUnitSize() + top + margin.bottom + 2);
    }

    @Nullable
    public final SparkNode<ElementType> getCurrentElement() {
        return currentElement;
    }

    @Nullable
    public final SparkNode<ElementType> getSelectedRow() { return getCurrentElement(); }

    public final void setCurrentElement(@Nullable SparkNode<ElementType> newElement) {
        final SparkNode<ElementType> oldElement = currentElement;

        if (Objects.equals(oldElement, newElement))  return;
        currentElement = newElement;
        repaintElements(oldElement, newElement);
    }

    /**
     * Either argument may be null; each non-null node gets its enlarged bounds repainted, which
     * covers the larger area paintHover draws.
     */
    private void repaintElements(@Nullable SparkNode<?> oldElement, @Nullable SparkNode<?> newElement) {
        if (oldElement != null)  repaint(dirtyBounds(oldElement));
        if (newElement != null)  repaint(dirtyBounds(newElement));
    }

    @NotNull
    private Rectangle dirtyBounds(@NotNull SparkNode<?> element) {
        return elementBounds(element);
    }

    @Nullable
    public final Selection getSelection() {
        return selection;
    }

    /**
     * Repaints the whole view only when the new selection is not equal to the old one; Selection
     * equality ignores the mapper.
     */
    public final void setSelection(@Nullable Selection newSelection) {
        if (Objects.equals(selection, newSelection))  return;
        selection = newSelection;
        repaint();
    }

    @Nullable
    private Object getTooltipObject(@NotNull MouseEvent event) {
        final int x = event.getX();
        final int y = event.getY();
        final SparkNode<ElementType> element = layout.nodeAt(x, y);

        if (element == null)  return null;

        final GridCellMapper mapper = renderer.getLegendModel();

        if (mapper == null)  return null;

        final SparkCursor<ElementType> cursor = configure(new SparkCursor<ElementType>(), element);

        cursor.done = true;

        final JComponent rendererComponent = renderComponent(cursor);

        final int padding = getPadding();

        rendererComponent.setBounds(padding, 0, element.getWidth() - padding * 2, layout.getUnitSize());
        rendererComponent.validate();
        return mapper.getElementAt(x - element.getX() - padding, y - element.getY());
    }

    @NotNull
    public final Point elementPointToComponent(@NotNull SparkNode<?> element, @NotNull Point point) {
        final int padding = getPadding();

        return new Point(element.getX() + padding + point.x, element.getY() + point.y);
    }

    /**
     * Half a font unit scaled for the screen; it is the horizontal inset of the renderer component
     * inside each node.
     */
    private int getPadding() {
        return DpiScale.scaleToFont(0.5, ThemeColors.curveConfigPalette.font);
    }
    @NotNull
    public final SparkRenderer<? super ElementType> getRenderer() {
        return renderer;
    }

    public final void setRenderer(@NotNull SparkRenderer<? super ElementType> renderer) {
        this.renderer = renderer;
    }

    @NotNull
    public final CalloutPanel<JComponent> getTooltipPanel() {
        return (TooltipPanel) tooltip.getNonNull();
    }

    @Nullable
    public final SparkRenderer<? super ElementType> getTooltipRenderer() {
        return tooltipRenderer;
    }

    public final void setTooltipRenderer(@Nullable SparkRenderer<? super ElementType> tooltipRenderer) {
        this.tooltipRenderer = tooltipRenderer;
    }

    public final void setTooltipProvider(@Nullable SparkRenderer<? super ElementType> tooltipRenderer) { setTooltipRenderer(tooltipRenderer); }

    /**
     * Detaches the tooltip when there is no hover element, no tooltip renderer, no point, or the
     * view is not showing. Otherwise it fills the panel for the hovered element and attaches it
     * with end placement and an outline highlight, both 1.5 cell widths, and with the popup state
     * disabled.
     */
    private void updateTooltip(@Nullable Point point) {
        final ElementType element = (hoverElement != null ? hoverElement.getElement() : null);
        final TooltipPanel tooltip = (TooltipPanel) this.tooltip.getNonNull();

        if (element == null || tooltipRenderer == null || point == null || !isShowing())  {
            tooltip.detach();
            return;
        }
        tooltip.setElement(element);

        final PopupState popupState = new PopupState(this, point);

        popupState.setPlacement(new PopupState.EndPlacement(DpiScale.scaleToCellWidth(1.5)));
        popupState.setHighlight(new PopupState.OutlineHighlight(DpiScale.scaleToCellWidth(1.5)));
        popupState.setEnabled(false);
        tooltip.attachTo(ContainerHost.findFor(this), popupState);
    }

    private void updateCursor() {
        // A null cursor makes Swing use the parent's cursor, so the hand shows only while a
        // sub-item is selected.
        setCursor(selection != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
    }

    /**
     * The order is needed: updateTooltip reads the hover node set just before, and updateCursor
     * reads the selection set by updateSelection. A null point clears all four.
     */
    public void updateHover(@Nullable Point point) {
        final SparkNode<ElementType> element = (point != null ? layout.nodeAt(point.x, point.y) : null);

        setHoverElement(element);
        updateSelection(element, point);
        updateTooltip(point);
        updateCursor();
    }

    @NotNull
    public final FlameLayout<ElementType> getFlameLayout() {
        return layout;
    }

    /**
     * Same alignment returns without rebuilding.
     */
    public void setLayoutMode(@NotNull Alignment alignment) {
        if (layout.getAlignment() == alignment)  return;
        layout.setAlignment(alignment);
        refresh();
    }

    /**
     * Called from doLayout with the component width; it is ignored while an update is running or
     * when the width is unchanged, so the refresh it triggers cannot loop.
     */
    public void setZoom(int width) {
        if (updateDepth > 0 || width == layout.getWidth())  return;
        layout.setWidth(width);
        refresh();
    }

    /**
     * Zooms so the given node becomes the layout's zoom root; it does nothing when the node
     * already is the effective root or an update is running.
     */
    public final void select(@NotNull SparkNode<ElementType> element) {
        if (updateDepth > 0 || element.equals(layout.getEffectiveRoot()))  return;
        layout.setZoomRoot(element);
        refresh();
    }

    @Override
    public void doLayout() {
        super.doLayout();
        setZoom(getWidth());
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, layout.getHeight());
    }

    @NotNull
    private Color colorOf(@NotNull SparkNode<?> element) {
        Color c;

        if (element == currentElement) {
            c = ThemeColors.tablePalette.getSelectionBackground(0, true);
            if (c != null)  return c;
        }
        else if (element.isUnderZoom()) {
            c = ThemeColors.tablePalette.getRowBackground(0, false, true);
            if (c != null)  return c;
        }
        else {
            c = layout.getPalette().getColor(element.getColorIdx());
            if (c != null)  return c;
        }
        throw new IllegalStateException();
    }

    private void paintBackground(@NotNull Graphics2D g) {
        // A non-opaque view paints no background; otherwise only the clip area is filled.
        if (!isOpaque())  return;

        final Rectangle clip = g.getClipBounds();

        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Visits only the nodes within the clip. A single cursor is reused for every node because
     * configure resets it each time.
     */
    private void paintElements(@NotNull Graphics2D g) {
        final int elementHeight = layout.getUnitSize();
        final SparkCursor<ElementType> cursor = new SparkCursor<>();
        final VisibleRegionTraverser traverser = new VisibleRegionTraverser(layout, g.getClipBounds());
        final int padding = getPadding();
        final int pad = ThemeColors.iconBase.innerGap;
        final Color viewBg = getBackground();
        SparkVisitor<ElementType> visitor = new SparkVisitor<ElementType>() {
            @Override
            public VisitResult onElement(@NotNull SparkNode<ElementType> currentElement) {
                final int width = currentElement.getWidth();
                final int leftEdge = currentElement.getX();
                final int rightEdge = currentElement.getX() + width - 1;
                final int y0 = currentElement.getY();
                final int y1 = y0 + elementHeight - 1;

                // Nodes under the zoom root are shown as a single grid line along their top edge,
                // unless the node is the current one, which is filled like the others.
                if (currentElement.isUnderZoom() && currentElement != ElementView.this.currentElement) {
                    g.setColor(ThemeColors.gridColor);
                    g.drawLine(leftEdge, y0, rightEdge, y0);
                } else {
                    g.setColor(colorOf(currentElement));
                    g.fillRect(leftEdge, y0, width, elementHeight);
                    final Composite old = g.getComposite();

                    g.setComposite(HIGHLIGHT_COMPOSITE);
                    g.setColor(viewBg);
                    // For a one-pixel node the right edge equals the left edge, so the faint right
                    // line is skipped to avoid covering the whole fill.
                    if (width > 1) {
                        g.drawLine(rightEdge, y0, rightEdge, y1);
                    }
                    g.drawLine(leftEdge, y0, rightEdge, y0);
                    g.setComposite(old);
                }
                // The renderer component is drawn only when the node is wider than the theme's
                // inner gap, so very narrow nodes show just their fill.
                if (pad < width) {
                    final JComponent rendererComponent = renderComponent(configure(cursor, currentElement));

                    rendererPane.paintComponent(g,  rendererComponent, null,  leftEdge + padding, y0,
                            width - padding * 2, elementHeight, true);
                }
                return VisitResult.CONTINUE;
            }
        };
        traverser.traverse(visitor);
    }

    /**
     * Painted after all nodes so the hovered node sits above its neighbours. It first clears the
     * enlarged bounds with the background, then fills the node grown by the margin, then draws the
     * renderer component at the normal inset so its text stays in place.
     */
    private void paintHover(@NotNull Graphics2D g) {
        final SparkNode<ElementType> hoverElement = this.hoverElement;

        if (hoverElement == null)  return;

        final Rectangle bounds = elementBounds(hoverElement);

        Color bg = getBackground();
        final MenuTheme ct = ThemeColors.iconBase;

        g.setColor(bg);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(colorOf(hoverElement));
        final Insets margin = ct.margin;

        g.fillRect(hoverElement.getX() - margin.left, hoverElement.getY() - margin.top,
                hoverElement.getWidth() + margin.left + margin.right,
                layout.getUnitSize() + margin.top + margin.bottom);

        final int padding = DpiScale.scaleToFont(0.5, ThemeColors.curveConfigPalette.font);
        final SparkCursor<ElementType> cursor = configure(new SparkCursor<ElementType>(), hoverElement);
        final JComponent rendererComponent = renderComponent(cursor);

        rendererPane.paintComponent(g, rendererComponent, null, hoverElement.getX() + padding, hoverElement.getY(),
                hoverElement.getWidth() - padding * 2, layout.getUnitSize(), true);
    }

    @NotNull
    final SparkCursor<ElementType> configure(@NotNull SparkCursor<ElementType> cursor, @NotNull SparkNode<ElementType> element) {
        cursor.reset();
        cursor.element = element.getElementOrThrow();
        cursor.found = element == this.currentElement;
        cursor.pending = element.isUnderZoom();
        return cursor;
    }

    @NotNull
    public final JComponent renderComponent(@NotNull SparkCursor<ElementType> cursor) {
        final Selection selection = this.selection;
        final Object obj = selection != null ? selection.element.getElementOrThrow() : null;

        if (obj == cursor.element)  cursor.index = selection.index;
        return renderer.render(cursor);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Background first, nodes next and hover last; painting in another order would hide the
        // hover highlight.
        final Graphics2D g = (Graphics2D) graphics;

        paintBackground(g);
        paintElements(g);
        paintHover(g);
    }

    /**
     * Uses the same render-size-validate steps as getTooltipObject so the mapper's hit test
     * matches what is painted; a negative index from the mapper means no sub-item and clears the
     * selection.
     */
    private void updateSelection(@Nullable SparkNode<ElementType> element, @Nullable Point point) {
        if (element == null || point == null)  setSelection(null);
        else {
            final GridCellMapper mapper = renderer.getLegendModel();

            if (mapper == null) {
                setSelection(null);
                return;
            }

            final SparkCursor<ElementType> cursor = configure(new SparkCursor<ElementType>(), element);
            final JComponent rendererComponent = renderComponent(cursor);
            final int padding = getPadding();

            rendererComponent.setBounds(padding, 0, element.getWidth() - padding * 2, layout.getUnitSize());
            rendererComponent.validate();

            final int index = mapper.getElementIndexAt(point.x - element.getX() - padding, point.y - element.getY());

            if (index >= 0) {
                setSelection(new Selection(mapper, element, index));
            } else {
                setSelection(null);
            }
        }
    }

    /**
     * A sub-item inside one node: the mapper that found it, the node and a non-negative index.
     * Equality and hash use only the node and the index.
     */
    public final class Selection {
        @NotNull private final GridCellMapper<ElementView<?>, ? super ElementType> mapper;
        @NotNull public final SparkNode<ElementType> element;
        public final int index;

        public Selection(@NotNull GridCellMapper<ElementView<?>, ? super ElementType> mapper,
                @NotNull SparkNode<ElementType> element,
                int index)
        {
            this.mapper = mapper;
            this.element = element;
            // Negative indices are rejected here, so updateSelection creates a Selection only for
            // an index of 0 or more.
            this.index = Preconditions2.requireNonNegative(index);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)  return true;
            if (obj == null || getClass() != obj.getClass())  return false;

            @SuppressWarnings("rawtypes")
            final Selection other = (Selection) obj;
            return index == other.index && element.equals(other.element);
        }

        @Override
        public int hashCode() {
            return Objects.hash(element, index);
        }
    }

    /**
     * Forwards mouse events to the view; all position lookups use the layout's hit test on event
     * coordinates.
     */
    private final class MouseHandler extends MouseAdapter2 {
        final ElementView owner = ElementView.this;

        @Override
        public void onLeftClick(@NotNull MouseEvent event) {
            final SparkNode<ElementType> element = owner.layout.nodeAt(event.getX(), event.getY());

            if (element == null)  return;

            final ElementType obj = element.getElementOrThrow();
            final Selection selection = owner.selection;

            if (selection != null) {
                selection.mapper.assign(owner, obj, selection.index);
                return;
            }
            if (event.getClickCount() == 2)  owner.select(element);
        }


        @Override
        public void mousePressed(MouseEvent event) {
            SwingUtils2.focusComponent(owner);

            final SparkNode<ElementType> nd = owner.layout.nodeAt(event.getX(), event.getY());

            if (nd != null) owner.setCurrentElement(nd);
        }

        @Override
        public void mouseEntered(@NotNull MouseEvent event) {
            owner.updateHover(event.getPoint());
        }

        @Override
        public void mouseExited(@NotNull MouseEvent event) {
            owner.updateHover(null);
        }

        @Override
        public void mouseMoved(@NotNull MouseEvent event) {
            owner.updateHover(event.getPoint());
        }

    }

    /**
     * Creates the tooltip panel the first time getNonNull is called; later calls return the same
     * panel.
     */
    private final class TooltipFactory extends LazyValue {
        final ElementView owner = ElementView.this;

        @NotNull
        protected TooltipPanel newTooltipPanel() {
            return owner.new TooltipPanel();
        }

        @NotNull
        @Override
        protected Object create() {
            return newTooltipPanel();
        }
    }

    private final class TooltipPanel extends CalloutPanel<JComponent> {
        final ElementView owner = ElementView.this;
        @NotNull final ProxyPanel proxy = new ProxyPanel();

        /**
         * Layout, top to bottom: the proxy that holds the tooltip renderer's output, a separator
         * line, and a fixed hint label. It has padding of one font unit on every side and no
         * arrow.
         */
        public TooltipPanel() {
            final RowPanel panel = new RowPanel();
            final JLabel msg;

            panel.addComponentAndBreak(proxy);
            panel.addCellAndBreak(new ColorLine(), true);
            msg = new JLabel("Double click to zoom");
            msg.setFont(ThemeColors.curveConfigPalette.font);
            panel.addComponent(msg);
            setContent(panel);

            final int p = DpiScale.scaleToFont(1.0, ThemeColors.curveConfigPalette.font);

            setPadding(new Insets(p, p, p, p));
            setArrowSide(ArrowSide.NONE);
        }

        /**
         * Renders with a fresh cursor that has only the element set, so the tooltip renderer never
         * sees the current, zoom or selection state. It is only reached from updateTooltip after
         * that method has checked that tooltipRenderer is non-null.
         */
        public void setElement(@NotNull ElementType element) {
            final SparkRenderer<? super ElementType> renderer = owner.tooltipRenderer;
            final SparkCursor<ElementType> cursor = new SparkCursor<>();

            cursor.element = element;

            final JComponent content = renderer.render(cursor);

            proxy.setTarget(content);
        }
    }
}
