/*
 * Subclass of JComponent in which each overridden method does nothing (getDropTarget returns
 * null), while a matching super-prefixed method runs the inherited JComponent code. Swing's own
 * calls to the usual names, such as layout, painting, listener registration and property-change
 * events, therefore have no effect. Any inherited behaviour a caller still needs must be started
 * by calling the super-prefixed counterpart explicitly.
 */
package com.alvero.ui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Replaces inherited methods with no-ops and exposes the original implementations under separate names.
 */
public class ComponentBridge extends JComponent {
    /**
     * When the component joins a displayable hierarchy, Swing's call here does nothing, so the
     * inherited setup runs only if superAddNotify is called.
     */
    @Override
    public void addNotify() {
    }

    public void superAddNotify() {
        super.addNotify();
    }

    @Override
    public void removeNotify() {
    }

    public void superRemoveNotify() {
        super.removeNotify();
    }

    @Override
    public void validate() {
    }

    public void superValidate() {
        super.validate();
    }

    @Override
    public void invalidate() {
    }

    public void superInvalidate() {
        super.invalidate();
    }

    @Override
    public void revalidate() {
    }

    public void superRevalidate() {
        super.revalidate();
    }

    /**
     * JComponent.paint calls paintBorder and paintChildren, so with these empty the normal paint
     * pass draws neither the border nor any child; superPaintBorder and superPaintChildren draw
     * them on request.
     */
    @Override
    protected void paintBorder(Graphics graphics) {
    }

    public void superPaintBorder(Graphics graphics) {
        super.paintBorder(graphics);
    }

    @Override
    protected void paintChildren(Graphics graphics) {
    }

    public void superPaintChildren(Graphics graphics) {
        super.paintChildren(graphics);
    }

    /**
     * All three repaint overloads are ignored, so repaint requests from Swing or callers schedule
     * nothing; only the super-prefixed variants queue a repaint.
     */
    @Override
    public void repaint() {
    }

    public void superRepaint() {
        super.repaint();
    }

    @Override
    public void repaint(Rectangle rectangle) {
    }

    public void superRepaintRegion(Rectangle rectangle) {
        super.repaint(rectangle);
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void superRepaintArea(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Returns null even when a drop target has been set; the real one is reachable only through
     * superGetDropTarget. The synchronized modifier matches the inherited signature.
     */
    @Override
    public synchronized DropTarget getDropTarget() {
        return null;
    }

    public DropTarget superGetDropTarget() {
        return super.getDropTarget();
    }

    /**
     * Listeners passed here are dropped, and the firePropertyChange overloads below are empty, so
     * bound-property changes made by inherited setters reach no listener unless registration and
     * firing both go through the super-prefixed methods.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void superAddPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public void superRemovePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
    }

    @Override
    public void firePropertyChange(String s, boolean b, boolean b1) {
    }

    public void superFirePropertyChange(String s, boolean b, boolean b1) {
        super.firePropertyChange(s, b, b1);
    }

    @Override
    public void firePropertyChange(String s, Object o, Object o1) {
    }

    public void superFirePropertyChangeObject(String s, Object o, Object o1) {
        super.firePropertyChange(s, o, o1);
    }

    @Override
    public void firePropertyChange(String s, int i, int i1) {
    }

    public void superFirePropertyChangeInt(String s, int i, int i1) {
        super.firePropertyChange(s, i, i1);
    }

    @Override
    public void firePropertyChange(String s, char c, char c1) {
    }

    public void superFirePropertyChangeChar(String s, char c, char c1) {
        super.firePropertyChange(s, c, c1);
    }

    @Override
    protected void fireVetoableChange(String s, Object o, Object o1) {
    }

    /**
     * The inherited fireVetoableChange declares the checked PropertyVetoException; catching it and
     * rethrowing through sneakyThrow lets it propagate unchanged without a throws clause here.
     */
    protected void superFireVetoableChange(String s, Object o, Object o1) {
        try {
            super.fireVetoableChange(s, o, o1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as is. The method
     * never returns normally; the RuntimeException return type only lets callers write "throw
     * sneakyThrow(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
