/*
 * Swing component that paints a one-pixel horizontal line in its color along the top edge inside
 * its insets, so the empty border set by the four-int constructor becomes the space around the
 * line. Preferred and minimum sizes are the insets plus one pixel each way.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.laf.metal.Theme;

public class Padding extends JComponent {

    @NotNull
    private Color color = Theme.borderPair;

    public Padding() {
    }

    public Padding(int top, int left, int bottom, int right) {
        setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

    public void setColor(@NotNull Color color){
        this.color=color;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets ins=getInsets();
        int x=ins.left, y=ins.top;
        g.setColor(color);
        // The line's width is the component width minus both side insets.
        g.fillRect(x, y, getWidth()-ins.right-x, 1);  // значит, по вертикали только одна клетка
    }

    @Override
    public Dimension getPreferredSize() {
        Insets ins=getInsets();
        return new Dimension(ins.left+1+ins.right, ins.top+1+ins.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
