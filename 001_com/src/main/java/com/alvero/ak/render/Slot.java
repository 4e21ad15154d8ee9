/*
 * Shows the elements of a SparkProvider as colored rows positioned by a SparkTree, painting each
 * cell through a SparkRenderer stamped by a CellRendererPane. Model changes, width changes,
 * alignment changes and zooming all go through refresh, which runs applyUpdate. applyUpdate takes
 * a ViewSnapshot before the SparkTree is rebuilt and uses it afterwards to restore focus and
 * scroll position. Mouse movement sets the hovered element, asks the renderer's mapping for a
 * clickable index inside the cell (the Selection), and shows a tooltip popup. Clicks either go to
 * the Selection's handler or, on double click, zoom into the element.
 */
package com.alvero.ak.render;

import com.alvero.ak.ad.theme.base.PanelTheme;
import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.PopupModel;
import com.alvero.ak.border.RendererHost;
import com.alvero.ak.border.Side;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.export.ExportSection;
import com.alvero.ui.Dimens;
import com.alvero.ui.ElementRenderer;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.Padding;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VisibilityListener;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.util2.Checks;
import com.alvero.util2.LazyValue;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.style.theme.Themes.curveConfiguratorTheme;
import static com.alvero.ui.style.theme.Themes.gridPair;
import static com.alvero.ui.style.theme.Themes.iconBaseTheme;
import static com.alvero.ui.style.theme.Themes.treeTheme;

public class Slot<ElementType> extends JComponent {
    @NotNull private final SparkProvider<ElementType> model;
    @NotNull private final SparkTree<ElementType> layout;

    @NotNull private final CellRendererPane rendererPane = new CellRendererPane();

    /**
     * Paints every cell; it also supplies the ElementRenderer mapping used for hit-testing inside
     * a cell.
     */
    @NotNull private SparkRenderer<? super ElementType> renderer = new ObjectRenderer();
    /**
     * When null, no hover popup is shown (see updateTooltip).
     */
    private SparkRenderer<? super ElementType> tooltipRenderer;

    @NotNull private final TooltipPopupFactory tooltipPopupFactory = new TooltipPopupFactory();

    @NotNull private ExportSection palette = ExportSection.EMPTY;
    /**
     * Above zero while applyUpdate runs; setAvailableWidth and zoomTo ignore calls during that
     * time so they cannot start a nested refresh.
     */
    private int updateDepth = 0;

    @Nullable private Selection selection;
    @Nullable private Spark<ElementType> hoverElement;
    @Nullable private Spark<ElementType> focusElement;

    public Slot(@NotNull SparkProvider<ElementType> model) {
        this.model = model;
        layout = new SparkTree<>(model);
        add(rendererPane);
        model.addListener(new SparkProviderListener<ElementType>() {
            @Override
            public void onModelChanged(@NotNull SparkProvider<ElementType> model) {
                // Any model change rebuilds the layout through the same snapshot-and-restore path
                // as the other refresh callers.
                refresh();
            }
        });

        MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        new VisibilityListener(this) {
            @Override
            protected void onHidden() {
                // Passing a null cursor position always detaches the popup, so hiding the view
                // also removes its tooltip.
                updateTooltip((Point) null);
            }
        };

        // The decorator asks getTooltipObject for content on each mouse event, separately from the
        // popup built in updateTooltip.
        ComponentDecorator.getInstance()
                .installListeners(this)
                .setContentProvider(this, this::getTooltipObject)
                .setAnchor(this, LabelPosition.CUSTOM);
        setOpaque(true);
        // Sets the theme background; paintBackground and the cell separators both read it.
        updateUI();
    }

    public @NotNull ExportSection getPalette() {
        return palette;
    }

    public void setPalette(@NotNull ExportSection palette) {
        // Only stores the value; no repaint is scheduled.
        this.palette = palette;
    }

    public final void refresh() { applyUpdate(layout::layout); }

    private void applyUpdate(@NotNull Consumer<ViewSnapshot<ElementType>> action) {
        // The snapshot must be taken before the action runs, because it records focus, zoom root
        // and scroll anchor from the old layout.
        ++updateDepth;
        ViewSnapshot<ElementType> snapshot = new ViewSnapshot<>(this);

        action.accept(snapshot);
        // Hover is cleared because the old Spark may not exist in the rebuilt layout;
        // restoreScroll later recomputes it from the current mouse position.
        setHoverElement(null);

        // The SparkTree depth read into the snapshot is compared with the value after the action;
        // only a change triggers revalidation.
        boolean layoutChanged = snapshot.getLayoutVersion() != layout.getDepth();
        if (layoutChanged) {
            invalidate();
            SwingUtils.revalidateTree(this);
        }

        // Runs after revalidation so restored scroll and focus use the new element positions and
        // size.
        snapshot.restoreScroll();
        repaint();
        --updateDepth;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setBackground(iconBaseTheme.getPanelBackground());
    }

    public final @NotNull SparkProvider<ElementType> getModel() {
        return model;
    }

    public final @Nullable Spark<ElementType> getHoverElement() { return hoverElement; }

    public final void setHoverElement(@Nullable Spark<ElementType> hoverElement) {
        Spark<ElementType> previous = this.hoverElement;
        if (!Objects.equals(previous, hoverElement)) {
            this.hoverElement = hoverElement;
            repaintChanged(previous, hoverElement);
        }
    }

    /**
     * Returns the cell rectangle widened by the theme content insets plus 2 px on each side; with
     * insets of 3, an element at (10,20) of width 50 and row height 16 gives (5,15,60,26).
     * paintHoverElement draws into exactly this area.
     */
    private @NotNull Rectangle computeBounds(@NotNull Spark<?> element) {
        Insets insets = iconBaseTheme.contentInsets;
        int top = insets.top + 2;
        int left = insets.left + 2;
        int bottom = insets.bottom + 2;
        int right = insets.right + 2;
        return new Rectangle(element.getPosX() - left, element.getPosY() - top, element.getWidth() + left + right, layout.getRowHeight() + top + bottom);
    }

    public final @Nullable Spark<ElementType> getFocusElement() { return focusElement; }

    public final void setFocusElement(@Nullable Spark<ElementType> focusElement) {
        Spark<ElementType> previous = this.focusElement;
        if (!Objects.equals(previous, focusElement)) {
            this.focusElement = focusElement;
            repaintChanged(previous, focusElement);
        }
    }

    private void repaintChanged(@Nullable Spark<?> oldElement, @Nullable Spark<?> newElement) {
        if (oldElement != null) {
            // Both the old and the new element are repainted so the old highlight is erased and
            // the new one drawn, without repainting the whole view.
            repaint(dirtyRect(oldElement));
        }
        if (newElement != null) {
            repaint(dirtyRect(newElement));
        }
    }

    private @NotNull Rectangle dirtyRect(@NotNull Spark<?> element) {
        Rectangle bounds = computeBounds(element);

        return bounds;
    }

    public final @Nullable Selection getSelection() { return selection; }

    public final void setSelection(@Nullable Selection selection) {
        // Selection.equals compares only element and index, so an equal selection built on every
        // mouse move causes no repaint.
        if (!Objects.equals(this.selection, selection)) {
            this.selection = selection;
            repaint();
        }
    }

    public final @NotNull Point translatePoint(@NotNull Spark<?> element, @NotNull Point point) {
        // Converts a point relative to the cell's content into view coordinates; the x offset
        // includes the cell padding used when painting.
        return new Point(element.getPosX() + getCellPadding() + point.x, element.getPosY() + point.y);
    }

    /**
     * Half a scaled line height of the theme font, used as left and right inset of the rendered
     * cell content everywhere in this class.
     */
    private int getCellPadding() { return Dimens.scaledLineHeight(0.5, curveConfiguratorTheme.font); }

    public final @NotNull SparkRenderer<? super ElementType> getRenderer() {
        return renderer;
    }

    public final void setRenderer(@NotNull SparkRenderer<? super ElementType> renderer) {
        this.renderer = renderer;
    }

    /**
     * The popup is created on first call by the lazy factory.
     */
    public final @NotNull BorderedPanel<JComponent> getTooltipPopup() {
        BorderedPanel<JComponent> value = tooltipPopupFactory.requireValue();

        return value;
    }

    public final @Nullable SparkRenderer<? super ElementType> getTooltipRenderer() { return tooltipRenderer; }

    public final void setTooltipRenderer(@Nullable SparkRenderer<? super ElementType> renderer) { tooltipRenderer = renderer; }

    private void updateTooltip(@Nullable Point cursorPos) {
        ElementType element = hoverElement != null ? hoverElement.getElement() : null;
        // The popup is created here even when it will only be detached.
        TooltipPopup popupInstance = tooltipPopupFactory.requireValue();

        // All four conditions are required; in particular showElement renders with
        // tooltipRenderer, which would fail if it were null.
        if (element != null && tooltipRenderer != null && cursorPos != null && isShowing()) {
            popupInstance.showElement(element);

            PopupModel model = new PopupModel(this, cursorPos);
            model.setPlacement(new PopupModel.CenterPlacement(Dimens.scaled(1.5)));
            model.setMode(new PopupModel.DefaultMode(Dimens.scaled(1.5)));
            // The popup is laid out around the cursor inside the view's OverlayPane.
            model.setEnabled(false);
            popupInstance.layoutAround(OverlayPane.of(this), model);
        } else {
            popupInstance.detach();
        }
    }

    private void updateCursor() { setCursor(selection != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null); }

    public void updateHover(@Nullable Point localPoint) {
        // A null point (mouse exited) means no element, which clears hover, selection and tooltip.
        Spark<ElementType> element = localPoint != null ? layout.findNodeAt(localPoint.x, localPoint.y) : null;

        setHoverElement(element);
        // Order matters: the selection must be computed before updateCursor, which chooses the
        // hand cursor from it.
        updateTooltipAt(element, localPoint);
        updateTooltip(localPoint);
        updateCursor();
    }

    public final @NotNull SparkTree<ElementType> getLayout() {
        return layout;
    }

    public void setLayoutStrategy(@NotNull IconAlignment mode) {
        if (layout.getAlignment() != mode) {
            layout.setAlignment(mode);
            refresh();
        }
    }

    public void setAvailableWidth(int width) {
        // Width changes during an update are ignored so a layout pass triggered by the update's
        // own revalidation does not re-enter refresh.
        if (updateDepth <= 0 && width != layout.getWidth()) {
            layout.setWidth(width);
            refresh();
        }
    }

    public final void zoomTo(@NotNull Spark<ElementType> element) {
        // Zooming to the current zoom root is a no-op, which avoids a rebuild on repeated double
        // clicks.
        if (updateDepth <= 0 && !element.equals(layout.getZoomRoot())) {
            layout.setZoomRoot(element);
            refresh();
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // Feeds the actual width back into the SparkTree, which refreshes only if the width
        // differs.
        setAvailableWidth(getWidth());
    }

    @Override
    public Dimension getMinimumSize() { return getPreferredSize(); }

    /**
     * The width is left at 0 so the container decides it; doLayout then passes that width to the
     * layout.
     */
    @Override
    public Dimension getPreferredSize() { return new Dimension(0, layout.getPixelWidth()); }

    /**
     * Focused elements get the tree theme's selected color, elements under the zoom root its zoom
     * color, and all others the palette color for their color index; a null from the chosen source
     * raises IllegalStateException.
     */
    private @NotNull Color colorOf(@NotNull Spark<?> element) {
        if (element == focusElement) {
            Color color = treeTheme.nodeColor(0, true);
            if (color != null) {
                return color;
            }
        } else if (element.isUnderZoom()) {
            Color color = treeTheme.nodeColor(0, false, true);
            if (color != null) {
                return color;
            }
        } else {
            Color color = layout.getPalette().colorForIndex(element.getColorIdx());
            if (color != null) {
                return color;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    private void paintBackground(@NotNull Graphics2D g) {
        if (isOpaque()) {
            Rectangle area = g.getClipBounds();
            g.setColor(getBackground());
            g.fillRect(area.x, area.y, area.width, area.height);
        }
    }

    /**
     * Visits only elements intersecting the clip, so a partial repaint such as repaintChanged
     * touches few cells.
     */
    private void paintElements(@NotNull Graphics2D g) {
        int rowHeight = layout.getRowHeight();
        // One NodeState is reused for all cells; fillRenderParams resets it for each element.
        NodeState<ElementType> renderParams = new NodeState<>();
        ViewportTraverser<ElementType> traverser = new ViewportTraverser<>(layout, g.getClipBounds());
        int cellPadding = getCellPadding();
        int borderThickness = iconBaseTheme.borderThickness;
        Color background = getBackground();

        traverser.traverse(element -> {
            int elementWidth = element.getWidth();
            int x1 = element.getPosX();
            int x2 = element.getPosX() + elementWidth - 1;
            int y1 = element.getPosY();
            int y2 = y1 + rowHeight - 1;

            // Elements under the zoom root that are not focused get only a grid line on their top
            // edge instead of a filled cell.
            if (element.isUnderZoom() && element != focusElement) {
                g.setColor(gridPair);
                g.drawLine(x1, y1, x2, y1);
            } else {
                g.setColor(colorOf(element));
                g.fillRect(x1, y1, elementWidth, rowHeight);

                Composite oldComposite = g.getComposite();
                // The right and top separators are drawn in the background color at 0.3 alpha so
                // they look dimmed over the cell fill.
                g.setComposite(dimComposite);
                g.setColor(background);
                // For a one-pixel-wide cell x2 equals x1, so the vertical line would cover the
                // whole cell; it is skipped.
                if (elementWidth > 1) {
                    g.drawLine(x2, y1, x2, y2);
                }
                g.drawLine(x1, y1, x2, y1);
                g.setComposite(oldComposite);
            }
            // Cells not wider than the border thickness get color only; there is no room for
            // rendered content.
            if (borderThickness < elementWidth) {
                JComponent component = renderComponent(fillRenderParams(renderParams, element));

                // Content is inset by cellPadding on both sides, the same geometry updateTooltipAt
                // and getTooltipObject use for hit-testing.
                rendererPane.paintComponent(g, component, null, x1 + cellPadding, y1, elementWidth - 2 * cellPadding, rowHeight, true);
            }

            return VisitResult.CONTINUE;
        });
    }

    /**
     * Paints last, so the enlarged hovered cell covers its neighbours' edges; it clears the
     * computeBounds area to the background, then fills the cell widened only by the insets,
     * leaving a 2 px background ring.
     */
    private void paintHoverElement(@NotNull Graphics2D g) {
        Spark<ElementType> element = this.hoverElement;
        if (element != null) {
            Rectangle bounds = computeBounds(element);
            PanelTheme theme = iconBaseTheme;
            g.setColor(getBackground());
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(colorOf(element));

            Insets insets = theme.contentInsets;
            g.fillRect(
                    element.getPosX() - insets.left,
                    element.getPosY() - insets.top,
                    element.getWidth() + insets.left + insets.right,
                    layout.getRowHeight() + insets.top + insets.bottom
            );
            int cellPadding = Dimens.scaledLineHeight(0.5, curveConfiguratorTheme.font);
            JComponent component = renderComponent(fillRenderParams(new NodeState<>(), element));
            rendererPane.paintComponent(g, component, null, cellPadding + element.getPosX(), element.getPosY(), element.getWidth() - 2 * cellPadding, layout.getRowHeight(), true);
        }
    }

    final @NotNull NodeState<ElementType> fillRenderParams(@NotNull NodeState<ElementType> renderParams, @NotNull Spark<ElementType> element) {
        // Reset matters because renderComponent sets index only for the selected element, so a
        // reused NodeState would otherwise keep a previous cell's index.
        renderParams.reset();
        renderParams.element = element.requireElement();
        renderParams.selected = element == focusElement;
        renderParams.expanded = element.isUnderZoom();

        return renderParams;
    }

    public final @NotNull JComponent renderComponent(@NotNull NodeState<ElementType> renderParams) {
        Selection selection = this.selection;
        ElementType targetElement = selection != null ? selection.element.requireElement() : null;

        // Compares element references, so only the exact element held by the selection gets its
        // index passed to the renderer.
        if (targetElement == renderParams.element) {
            renderParams.index = selection.index;
        }

        JComponent component = renderer.render(renderParams);
        return component;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // Order gives layering: background, all cells, then the hover highlight on top.
        paintBackground(g2);
        paintElements(g2);
        paintHoverElement(g2);
    }

    /**
     * Computes the Selection by laying out the rendered cell at its painted size and asking the
     * mapping for an index at the point; e.g. x 120 in a cell at posX 100 with padding 6 gives
     * elementX 14. A negative index or no mapping clears the selection.
     */
    private void updateTooltipAt(@Nullable Spark<ElementType> element, @Nullable Point localPoint) {
        if (element != null && localPoint != null) {
            ElementRenderer mapping = renderer.getMapping();

            if (mapping == null) {
                setSelection(null);
            } else {
                NodeState<ElementType> renderParams = fillRenderParams(new NodeState<>(), element);
                JComponent component = renderComponent(renderParams);
                int cellPadding = getCellPadding();

                component.setBounds(cellPadding, 0, element.getWidth() - 2 * cellPadding, layout.getRowHeight());
                // Validation lays out the component's children so the mapping sees their positions
                // at this size.
                component.validate();

                int elementX = localPoint.x - element.getPosX() - cellPadding;
                int elementY = localPoint.y - element.getPosY();
                int index = mapping.getIntValueAt(elementX, elementY);

                if (index >= 0) {
                    setSelection(new Selection(mapping, element, index));
                } else {
                    setSelection(null);
                }
            }
        } else {
            setSelection(null);
        }
    }

    /**
     * Supplies the decorator's tooltip content: null when no element is under the pointer or the
     * renderer has no mapping, otherwise the mapping's value at the cell-relative point.
     */
    private @Nullable Object getTooltipObject(@NotNull MouseEvent event) {
        int localX = event.getX();
        int localY = event.getY();

        Spark<ElementType> element = layout.findNodeAt(localX, localY);

        if (element == null) {
            return null;
        } else {
            ElementRenderer mapping = renderer.getMapping();

            if (mapping == null) {
                return null;
            } else {
                NodeState<ElementType> renderParams = fillRenderParams(new NodeState<>(), element);

                // As in updateTooltipAt, the component is laid out at its painted size and padding
                // offset, and hit-tested relative to that offset.
                renderParams.underZoom = true;

                JComponent component = renderComponent(renderParams);
                int cellPadding = getCellPadding();

                component.setBounds(cellPadding, 0, element.getWidth() - 2 * cellPadding, layout.getRowHeight());
                component.validate();

                return mapping.getValueAt(localX - element.getPosX() - cellPadding, localY - element.getPosY());
            }
        }
    }

    /**
     * A clickable index inside one element's rendered cell, together with the handler that
     * receives clicks on it.
     */
    public final class Selection {
        @NotNull private final ElementRenderer<Slot<?>, ? super ElementType> clickHandler;

        @NotNull public final Spark<ElementType> element;

        public final int index;

        public Selection(@NotNull ElementRenderer<Slot<?>, ? super ElementType> clickHandler, @NotNull Spark<ElementType> element, int index) {
            // A Selection always has a nonnegative index; updateTooltipAt only builds one for
            // index >= 0.
            if (index < 0) {
                Checks.fail();
            }
            this.clickHandler = clickHandler;
            this.element = element;
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The click handler is not part of equality, so two selections at the same element and
            // index are equal even with different handlers.
            if (o == null || getClass() != o.getClass()) return false;
            Slot<?>.Selection selection = (Slot<?>.Selection) o;
            return index == selection.index && element.equals(selection.element);
        }

        @Override
        public int hashCode() { return Objects.hash(element, index); }
    }

    /**
     * Delays building the popup until requireValue is first called.
     */
    private final class TooltipPopupFactory extends LazyValue<TooltipPopup> {
        protected @NotNull TooltipPopup createTooltipPopup() { return new TooltipPopup(); }

        @Override
        protected @NotNull TooltipPopup computeValue() {
            TooltipPopup popup = createTooltipPopup();
            return popup;
        }
    }

    /**
     * Popup body: a host for the tooltip renderer's component, a padding line and a hint label,
     * with uniform padding of one scaled line height.
     */
    private final class TooltipPopup extends BorderedPanel<JComponent> {
        @NotNull final RendererHost tooltipHolder;

        public TooltipPopup() {
            tooltipHolder = new RendererHost();

            ReportBuilder builder = new ReportBuilder();
            builder.addComponentLine(tooltipHolder);
            builder.addLine(new Padding(), true);

            JLabel doubleClickHint = new JLabel("Double click to zoom");
            doubleClickHint.setFont(curveConfiguratorTheme.font);
            builder.addComponent(doubleClickHint);

            setContent(builder);

            int padding = Dimens.scaledLineHeight(1.0, curveConfiguratorTheme.font);
            setPadding(new Insets(padding, padding, padding, padding));
            setAreaMode(Side.NONE);
        }

        /**
         * Callers must ensure tooltipRenderer is set; updateTooltip checks this before calling.
         */
        public void showElement(@NotNull ElementType element) {
            SparkRenderer<? super ElementType> renderer = tooltipRenderer;
            NodeState<ElementType> renderParams = new NodeState<>();

            renderParams.element = element;

            JComponent component = renderer.render(renderParams);
            tooltipHolder.setContent(component);
        }
    }

    private final class MouseHandler extends MouseClickAdapter {
        @Override
        public void onLeftClick(@NotNull MouseEvent event) {
            // Clicks outside any element are ignored.
            Spark<ElementType> element = layout.findNodeAt(event.getX(), event.getY());

            if (element == null) {
                return;
            } else {
                ElementType singeElement = element.requireElement();
                Selection selection = getSelection();

                // An active selection takes precedence, so a double click on a clickable index
                // goes to its handler and does not zoom.
                if (selection != null) {
                    selection.clickHandler.render(Slot.this, singeElement, selection.index);
                } else if (event.getClickCount() == 2) {
                    zoomTo(element);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent event) {
            SwingUtils.requestFocusSafely(Slot.this);

            Point localPoint = event.getPoint();
            Spark<ElementType> element = layout.findNodeAt(localPoint.x, localPoint.y);
            // Pressing on empty space keeps the current focus.
            if (element != null) {
                setFocusElement(element);
            }
        }

        @Override
        public void mouseEntered(@NotNull MouseEvent event) {
            updateHover(event.getPoint());
        }

        @Override
        public void mouseExited(@NotNull MouseEvent event) {
            updateHover((Point) null);
        }

        @Override
        public void mouseMoved(@NotNull MouseEvent event) {
            updateHover(event.getPoint());
        }
    }

    @NotNull private static final AlphaComposite dimComposite = AlphaComposite.getInstance(3, 0.3F);
}
