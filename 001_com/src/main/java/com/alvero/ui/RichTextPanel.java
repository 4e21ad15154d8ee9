/*
 * Panel that shows one TextLine in a Row filling its centre, with a scaled empty border of a
 * quarter unit on every side.
 */
package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RichTextPanel extends JPanel {

    private final Row content = new Row();

    public RichTextPanel() {
        super(new BorderLayout());
        add(content, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(
                Dimens.scaled(0.25), Dimens.scaled(0.25),
                Dimens.scaled(0.25), Dimens.scaled(0.25)));
    }

    public final boolean isEmpty() {
        return content.getItemCount() == 0;
    }

    @Override
    public void setFont(@NotNull Font font) {
        super.setFont(font);
        // JPanel's constructor applies the look-and-feel font through setFont before this class's
        // fields are assigned, so content can still be null here.
        if (content != null) {
            content.setFont(font);
        }
    }

    public void setContent(@Nullable TextLine textLine) {
        // The content is rebuilt from scratch by reset, render and then commit; a null line leaves
        // the row empty.
        content.reset();
        if (textLine != null) {
            textLine.renderTo(content);
        }
        content.commit();
    }

    public void setText(@Nullable String text) {
        setContent(text != null ? new TextLine(text) : null);
    }
}
