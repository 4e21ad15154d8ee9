/*
 * Wraps a JTextPane over a styled document and calls onTextChanged whenever its text differs from
 * the last text seen. A Swing timer polls every 500 ms, but only while the pane is in a displayed
 * hierarchy; the text is also checked at once when the pane is added and after each setText.
 * Subclasses restyle the shared document in onTextChanged.
 */
package com.alvero.ak.highlight;

import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HighlightedTextBase {
    @NotNull protected final StyleContext styleContext = new StyleContext();
    @NotNull protected final DefaultStyledDocument document = new DefaultStyledDocument(styleContext);
    @NotNull protected final JTextComponent textComponent;
    @Nullable private String lastText;
    @NotNull private final Timer refreshTimer = new Timer(500, e -> updateIfChanged());

    public HighlightedTextBase() {
        textComponent = new JTextPane(document){
            @Override
            public void addNotify() {
                super.addNotify();
                updateIfChanged();
                refreshTimer.start();
            }

            @Override
            public void removeNotify() {
                refreshTimer.stop();
                super.removeNotify();
            }

            @Override
            public void setText(String t) {
                // Clearing lastText makes the check below call onTextChanged even when the new
                // text equals the old text.
                lastText = null;
                super.setText(t);
                updateIfChanged();
            }
        };

        textComponent.setDragEnabled(true);
    }

    @NotNull
    public final JTextComponent getTextComponent() {
        JTextComponent ___result = textComponent;
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }


    /**
     * While lastText is null, as it is at first, any text counts as changed, since equals(null) is
     * false.
     */
    private void updateIfChanged() {
        String newText = textComponent.getText();
        if (!newText.equals(lastText)) {
            lastText = newText;
            onTextChanged();
        }
    }

    protected abstract void onTextChanged();

}
