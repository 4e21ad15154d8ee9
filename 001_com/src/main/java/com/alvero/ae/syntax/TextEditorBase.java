/*
 * Base for text panes that re-run highlighting when their text changes. The current text is
 * compared with the last seen value when the pane is attached, after each setText call, and every
 * 500 ms while the pane is shown. updateHighlighting runs only when the text differs. Subclasses
 * share the style context and document created here.
 */
package com.alvero.ae.syntax;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

public abstract class TextEditorBase {
  
  @NotNull protected final StyleContext styleContext = new StyleContext();
  @NotNull protected final DefaultStyledDocument document = new DefaultStyledDocument(styleContext);
  @NotNull protected final JTextComponent textComponent;
  
  @Nullable private String lastText;
  
  @NotNull private final Timer updateTimer = new Timer(500, event -> notifyIfTextChanged());
  
  public TextEditorBase() {
    textComponent = new JTextPane(document) {
      // The first check runs on attach, and the timer then polls for edits; removeNotify stops the
      // timer so it does not fire while detached.
      @Override public void addNotify() {
        super.addNotify();
        notifyIfTextChanged();
        updateTimer.start();
      }
      
      @Override public void removeNotify() {
        updateTimer.stop();
        super.removeNotify();
      }
      
      @Override public void setText(String t) {
        // Clearing lastText forces the following check to re-run highlighting, even when the new
        // text equals the old.
        lastText = null;
        super.setText(t);
        notifyIfTextChanged();
      }
    };
    
    textComponent.setDragEnabled(true);
  }
  
  @NotNull
  public final JTextComponent getTextComponent() {
    return this.textComponent;
  }

  private void notifyIfTextChanged() {
    final String text = textComponent.getText();
    // lastText is null until the first check, so that check always highlights.
    if (!text.equals(lastText)) {
      lastText = text;
      updateHighlighting();
    }
  }
  
  protected abstract void updateHighlighting();
  
}
