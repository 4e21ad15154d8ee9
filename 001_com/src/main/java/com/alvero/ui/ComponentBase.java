/*
 * Turns the usual JComponent lifecycle, layout, painting, drop-target and property-change hooks
 * into no-ops, and gives each one a call-prefixed twin that runs the JComponent implementation.
 * Calls that Swing routes through these methods, such as addNotify when the component is added to
 * a showing container, do nothing here. Only code that calls the twins explicitly reaches the real
 * behaviour, so a newly overridden hook needs its own twin in the same pattern.
 */
package com.alvero.ui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

public class ComponentBase extends JComponent {

    public void addNotify() {
    }

    public void callAddNotify() {
        super.addNotify();
    }

    public void removeNotify() {
    }

    public void callRemoveNotify() {
        super.removeNotify();
    }

    public void validate() {
    }

    public void callValidate() {
        super.validate();
    }

    public void invalidate() {
    }

    public void callInvalidate() {
        super.invalidate();
    }

    public void revalidate() {
    }

    public void callRevalidate() {
        super.revalidate();
    }

    protected void paintBorder(Graphics g) {
    }

    public void callPaintBorder(Graphics g) {
        super.paintBorder(g);
    }

    protected void paintChildren(Graphics g) {
    }

    public void callPaintChildren(Graphics g) {
        super.paintChildren(g);
    }

    public void repaint() {
    }

    public void callRepaint() {
        super.repaint();
    }

    public void repaint(Rectangle r) {
    }

    public void callRepaintRect(Rectangle r) {
        super.repaint(r);
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void callRepaintRegion(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Anyone calling getDropTarget sees no drop target; callGetDropTarget returns the one stored
     * in the superclass.
     */
    public synchronized DropTarget getDropTarget() {
        return null;
    }

    public DropTarget callGetDropTarget() {
        return super.getDropTarget();
    }

    /**
     * Listeners passed here are dropped, and the firePropertyChange overloads are silent too, so
     * notification needs both the add twin and the matching callFirePropertyChange twin.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void callAddPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public void callRemovePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    public void callFirePropertyChangeBoolean(String propertyName, boolean oldValue, boolean newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    public void callFirePropertyChangeObject(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    }

    public void callFirePropertyChangeInt(String propertyName, int oldValue, int newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    }

    public void callFirePropertyChangeChar(String propertyName, char oldValue, char newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireVetoableChange(String propertyName, Object oldValue, Object newValue) {
    }

    /**
     * A veto escapes as the original PropertyVetoException without being declared, so a caller
     * that must react to it has to catch Exception or Throwable, because the compiler rejects a
     * catch of PropertyVetoException around this call.
     */
    protected void callFireVetoableChange(String propertyName, Object oldValue, Object newValue) {
        try {
            super.fireVetoableChange(propertyName, oldValue, newValue);
        } catch (PropertyVetoException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception is thrown unchanged; the RuntimeException return type only lets
        // callers write throw in front of the call to end the branch.
        throw (T) thrown;
    }

}
