/*
 * Holds what one toast shows and how it closes: severity, title, close-button placement,
 * auto-close duration, content component and key-value pairs that ToastManager searches by key.
 * Close actions and hyperlink listeners are lists run in insertion order. setHtmlMessage puts an
 * HTML text pane into the content panel and forwards its link events to the listeners.
 */
package com.alvero.toast;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.ui.HtmlPaneBuilder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;

public final class ToastModel{
  private final @NotNull Severity severity;
  /**
   * Milliseconds; ToastManager starts an auto-close timer only for values above 0.
   */
  private int duration = -1;
  private final @NotNull HashMap<Object,Object> values = new HashMap<Object,Object>();
  private @NotNull CloseButtonPlacement closeButton = CloseButtonPlacement.RIGHT;
  private @NotNull String title = "";
  private boolean showInfoIcon;
  private final @NotNull ArrayList<Runnable> closeActions = new ArrayList<Runnable>(2);
  private final @NotNull ArrayList<HyperlinkListener> hyperlinkListeners = new ArrayList<HyperlinkListener>(2);
  /**
   * A non-opaque BorderLayout panel that setHtmlMessage fills; setContent replaces it.
   */
  private @NotNull JComponent content = new JPanel(new BorderLayout());

  public ToastModel(final @NotNull Severity severity) {
    this.severity = severity;
    content.setOpaque(false);
  }

  public @NotNull Severity getSeverity() {
    return severity;
  }

  public int getDuration() {
    return duration;
  }

  /**
   * @param duration in milliseconds
   */
  public void setDuration(int duration) {
    this.duration = duration;
  }

  public @NotNull CloseButtonPlacement getCloseButton() {
    return closeButton;
  }

  public void setCloseButton(final @NotNull CloseButtonPlacement closeButton) {
    this.closeButton = closeButton;
  }

  /** The toast's links (such as "Show detail") go to the listener, as addHyperlinkListener. */
  public void setCloseButton(final @NotNull com.alvero.ui.LinkListener listener) {
    addHyperlinkListener(listener);
  }

  public @Nullable2 Object getValue(final @NotNull Object key) {
    return values.get(key);
  }

  /**
   * A null value keeps the key present, yet ToastManager.findToasts treats the toast as not
   * matching.
   */
  public void putValue(final @NotNull Object key, final @Nullable2 Object value) {
    values.put(key, value);
  }

  public @NotNull String getTitle() {
    return title;
  }

  public void setTitle(final @NotNull String title) {
    this.title = title;
  }

  public boolean getShowInfoIcon() {
    return showInfoIcon;
  }

  public void setShowInfoIcon(boolean showInfoIcon) {
    this.showInfoIcon = showInfoIcon;
  }

  public void addCloseAction(final @NotNull Runnable action) {
    closeActions.add(action);
  }

  public void removeCloseAction(final @NotNull Runnable action) {
    closeActions.remove(action);
  }

  public void runCloseActions() {
    // ToastManager.show adds one action here that dismisses the toast.
    closeActions.forEach(Runnable::run);
  }

  public void addHyperlinkListener(final @NotNull HyperlinkListener listener) {
    hyperlinkListeners.add(listener);
  }

  public void removeHyperlinkListener(final @NotNull HyperlinkListener listener) {
    hyperlinkListeners.remove(listener);
  }

  public @NotNull JComponent getContent() {
    return content;
  }

  public void setContent(final @NotNull JComponent content) {
    this.content = content;
  }

  public void setHtmlMessage(final @NotNull String text) {
    final JTextPane textPane = HtmlPaneBuilder.create().text(wrapHtml(text)).build();
    // The list is read when each event arrives, so listeners added later still receive it.
    textPane.addHyperlinkListener(e -> hyperlinkListeners.forEach(listener -> listener.hyperlinkUpdate(e)));

    // Replaces any earlier message, so only the last call's text shows.
    content.removeAll();
    content.add(textPane, BorderLayout.CENTER);
  }

  private static @NotNull String wrapHtml(final @NotNull String text) {
    // Strips carriage returns, drops the newline after closing list tags and turns other newlines
    // into <br>: "a\r\nb" becomes "<html>a<br>b</html>".
    final String s = Strings.replacePairs(text, "\r", "", "</li>\n", "</li>", "</ul>\n", "</ul>", "\n", "<br>");
    // Text already wrapped in html is returned as given, without those replacements, and must end
    // with "</html>".
    if (text.startsWith("<html>")) {
      Preconditions2.requireTrue(text.endsWith("</html>"));
      return text;
    }
    return "<html>" + s + "</html>";
  }
}
