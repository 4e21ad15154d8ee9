/*
 * Holds the mutable state of one rendered cell: the TreeNode it shows, the CellRenderer that draws
 * it, the rendered component, an ExpandIcon, the owning FilteredTreeModel, a validity flag and at
 * most one pending CompletableFuture. Setters return this for chaining. source(), renderer(),
 * requireComponent() and getHeader() throw NullPointerException through Objects.requireNonNull
 * while their field is unset. A source and a renderer must therefore be assigned before element(),
 * size(), activate() or reset() is used.
 */
package com.alvero.tree.model;

import com.alvero.rx.Disposables;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cell: its source node, renderer and rendered component.
 */
public final class CellValue<ElementType> {

    /** Source node drawn in this cell or null if not assigned. */
    @Nullable
    private TreeNode<ElementType> source;
    /** Renderer assigned to this cell or null. */
    @Nullable
    private CellRenderer<ElementType> renderer;
    @Nullable
    private JComponent component;
    @NotNull
    private final ExpandIcon holder = new ExpandIcon();
    /** Associated tree model. */
    @Nullable
    private FilteredTreeModel<ElementType> header;
    @NotNull
    private final AtomicReference<CompletableFuture<?>> pendingFuture = new AtomicReference<>();
    private boolean valid;

    public CellValue() {
        TreeUtil.markNoInteraction(holder);
    }

    /** Notifies the renderer that the cell is activated. */
    @NotNull
    public CellValue<ElementType> activate() {
        renderer().onActivate();
        return this;
    }

    /** Clears the cell and notifies the renderer. */
    @NotNull
    public CellValue<ElementType> reset() {
        // Source, component and header are cleared, but the renderer is kept and then notified. If
        // no renderer was ever set, renderer() throws after the fields are already cleared.
        source = null;
        component = null;
        header = null;
        renderer().onReset();
        return this;
    }

    // The same members under the names the column (TreeBuilder) uses.
    public TreeNode<ElementType> getSource() { return source(); }
    /**
     * These delegate to the accessors below. getSource, getElement and getRenderer throw when
     * unset, while getComponent may return null.
     */
    public ElementType getElement() { return element(); }
    public JComponent getComponent() { return component(); }
    public CellRenderer<ElementType> getRenderer() { return renderer(); }

    /** Row index of the source node. */
    public int size() {
        return source().getIndex();
    }

    @NotNull
    public ElementType element() {
        return source().getValue();
    }

    @NotNull
    public TreeNode<ElementType> source() {
        return Objects.requireNonNull(source);
    }

    @NotNull
    public CellValue<ElementType> setSource(@Nullable TreeNode<ElementType> source) {
        this.source = source;
        return this;
    }

    @NotNull
    public CellRenderer<ElementType> renderer() {
        return Objects.requireNonNull(renderer);
    }

    @NotNull
    public CellValue<ElementType> setRenderer(@NotNull CellRenderer<ElementType> renderer) {
        this.renderer = renderer;
        return this;
    }

    @NotNull
    public JComponent requireComponent() {
        // This is the throwing counterpart of component(), for callers that need a rendered
        // component to exist.
        return Objects.requireNonNull(component);
    }

    @Nullable
    public JComponent component() {
        return component;
    }

    public void setComponent(@NotNull JComponent component) {
        this.component = component;
    }

    @NotNull
    public ExpandIcon getHolder() {
        return holder;
    }

    public boolean isValid() {
        return valid;
    }

    @NotNull
    public CellValue<ElementType> setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    @Nullable
    public CompletableFuture<?> getPendingFuture() {
        return pendingFuture.get();
    }

    @NotNull
    public CellValue<ElementType> setPendingFuture(@Nullable CompletableFuture<?> future) {
        // getAndSet swaps in the new future and returns the replaced one to exactly one caller,
        // even under concurrent calls. The replaced future is then passed to
        // Disposables.cancelFuture, and passing null simply empties the slot.
        Disposables.cancelFuture(pendingFuture.getAndSet(future), true);
        return this;
    }

    @NotNull
    public FilteredTreeModel<ElementType> getHeader() {
        return Objects.requireNonNull(header);
    }

    @NotNull
    public CellValue<ElementType> setHeader(@Nullable FilteredTreeModel<ElementType> header) {
        this.header = header;
        return this;
    }
}
