/*
 * Overrides add and remove notification, validation, repaint requests, border and child painting,
 * drop target lookup, and property-change listener handling and firing as no-ops, with
 * getDropTarget returning null. Each has a paired method calling the JComponent version. Because
 * Java dispatches to the overrides, calls that JComponent's own code makes to these methods reach
 * the empty bodies too.
 */
package com.alvero.ui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

/**
 * Component whose standard overrides do nothing; the inherited behaviour is
 * reachable only through the explicit call and super methods.
 */
public class SuperCallComponent extends JComponent {
    @Override
    public void addNotify() {
    }

    public void callAddNotify() {
        super.addNotify();
    }

    @Override
    public void removeNotify() {
    }

    public void callRemoveNotify() {
        super.removeNotify();
    }

    @Override
    public void validate() {
    }

    public void callValidate() {
        super.validate();
    }

    @Override
    public void invalidate() {
    }

    public void callInvalidate() {
        super.invalidate();
    }

    @Override
    public void revalidate() {
    }

    public void callRevalidate() {
        super.revalidate();
    }

    @Override
    protected void paintBorder(Graphics g) {
    }

    /**
     * Public although the overridden method is protected, so code outside the class can draw the
     * border; superPaintChildren works the same way.
     */
    public void superPaintBorder(Graphics g) {
        super.paintBorder(g);
    }

    @Override
    protected void paintChildren(Graphics g) {
    }

    public void superPaintChildren(Graphics g) {
        super.paintChildren(g);
    }

    /**
     * Each repaint overload is overridden separately and has its own forwarder, since silencing
     * one overload leaves the others active.
     */
    @Override
    public void repaint() {
    }

    public void callRepaint() {
        super.repaint();
    }

    @Override
    public void repaint(Rectangle r) {
    }

    public void superRepaintRect(Rectangle r) {
        super.repaint(r);
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void superRepaintRegion(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    @Override
    public synchronized DropTarget getDropTarget() {
        return null;
    }

    public DropTarget superGetDropTarget() {
        return super.getDropTarget();
    }

    /**
     * Listeners added through this standard method are dropped; superAddPropertyChangeListener
     * registers them, and superRemovePropertyChangeListener removes them.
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

    /**
     * Each firePropertyChange overload is a no-op with a typed forwarder, so nothing is notified
     * unless a caller uses a super method.
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    public void superFirePropertyChangeBoolean(String propertyName, boolean oldValue, boolean newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    public void superFirePropertyChangeObject(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    }

    public void superFirePropertyChangeInt(String propertyName, int oldValue, int newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    }

    public void superFirePropertyChangeChar(String propertyName, char oldValue, char newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    protected void fireVetoableChange(String propertyName, Object oldValue, Object newValue) {
    }

    /**
     * The JComponent method declares the checked PropertyVetoException; this method catches it and
     * throws the same object again through rethrow, so it reaches callers although this method
     * declares no checked exception.
     */
    protected void superFireVetoableChange(String propertyName, Object oldValue, Object newValue) {
        try {
            super.fireVetoableChange(propertyName, oldValue, newValue);
        } catch (PropertyVetoException e) {
            rethrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the cast is unchecked and erased and
     * t is thrown as it is; the declared return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // noinspection unchecked
        throw (T) t;
    }
}
