package com.alvero.ui.chooser;

import com.alvero.ae.classlookup.LookupPopup;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ActionHost;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.MainFrame;

/**
 * A popup that lets the user pick an item by typing its name: the class lookup's LookupPopup under
 * the names the method-by-name chooser uses. setMatcher shows it, so it comes after the other
 * setters; the source gets the picked item.
 */
public final class ItemChooser<E> {
  @NotNull
  private final LookupPopup<E> popup;

  /** The popup opens over the application's main frame, the window the action runs in. */
  public ItemChooser(@NotNull ActionHost host, @NotNull ItemSource<E> source) {
    // The frame comes from MainFrameManager, not from host. The cast throws ClassCastException if
    // that frame is not a MainFrame.
    popup = new LookupPopup<>((MainFrame) MainFrameManager.getInstance().getFrame(), source);
  }

  public void setInitialText(@Nullable String text) {
    // The text is passed on unchanged, null included.
    popup.setSearchText(text);
  }

  public void setTitle(@NotNull String title) {
    popup.setTitle(title);
  }

  public void setPrompt(@NotNull String prompt) {
    // The prompt is shown as the popup's hint.
    popup.setHint(prompt);
  }

  public void setRenderer(@NotNull ListItemRenderer<E> renderer) {
    popup.setCellRenderer(renderer);
  }

  public void setMatcher(@NotNull ItemMatcher<E> matcher) {
    popup.setMatchProvider(matcher);
  }
}
