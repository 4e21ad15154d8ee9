/*
 * Tracks the toasts being shown and positions them in a ToastPane layered over the host frame.
 * show builds a ToastLayout for a model, records it in a map, adds it to the pane and recomputes
 * the pane's bounds; dismiss undoes these steps. A toast closes through its close button, a
 * one-shot timer or a value-key lookup. show and dismiss must run on the event thread, since both
 * start with isShowing's check.
 */
package com.alvero.toast;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.UiMode;
import com.alvero.ui.DpiScale;
import com.alvero.ae.popup.MainFrameManager;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

public final class ToastManager{
  private final @NotNull MainFrameManager<?> host;
  /**
   * Keyed by model, so a model shows at most once; the value is its built callout.
   */
  private final @NotNull HashMap<ToastModel,JComponent> toasts = new HashMap<ToastModel,JComponent>();
  private final @NotNull ToastPane pane = new ToastPane();

  public ToastManager(final @NotNull MainFrameManager<?> host, final @NotNull UiMode uiMode) {
    this.host = host;
    // In headless mode the pane is never attached to a frame.
    if (uiMode != UiMode.HEADLESS) {
      installLayer();
    }
  }

  private void installLayer() {
    host.onFrame(dialog -> {
      // Layer MODAL_LAYER + 1 puts the pane above any modal-layer content in the overlay.
      dialog.getOverlayLayer().add(pane, JLayeredPane.MODAL_LAYER + 1, 0);
      // Each resize re-anchors the pane to the new right edge.
      dialog.getLayeredPane().addComponentListener(new ComponentAdapter(){
        @Override
        public void componentResized(final ComponentEvent e) {
          relayout();
        }
      });
    });
  }

  public @NotNull List<ToastModel> getToasts() {
    // A copy, so callers can dismiss while iterating; it follows HashMap order, not display order.
    return new ArrayList<>(toasts.keySet());
  }

  public @NotNull List<ToastModel> findToasts(final @NotNull Object valueKey) {
    // A key stored with a null value does not match.
    return getToasts().stream().filter(toast -> toast.getValue(valueKey) != null).toList();
  }

  public void dismissMatching(final @NotNull Object valueKey) {
    findToasts(valueKey).forEach(this::dismiss);
  }

  /** The frame the toasts are shown in (the host's frame; uicontrol brings it to the front). */
  public @NotNull java.awt.Frame getMainFrame() { return host.requireFrame(); }

  public void post(final @NotNull ToastModel model) { show(model); }

  public void close(final @NotNull ToastModel model) { dismiss(model); }

  public void closeByValue(final @NotNull Object valueKey) { dismissMatching(valueKey); }

  /** Closes the toasts posted under this value key (dismissMatching); a ToastModel argument closes that toast. */
  public void dismiss(final @NotNull Object valueKey) { dismissMatching(valueKey); }

  public void show(final @NotNull ToastModel model) {
    if (isShowing(model)) {
      return;
    }
    // The close button reaches the ToastModel overload of dismiss through this action.
    model.addCloseAction(() -> dismiss(model));
    final JComponent layout = new ToastLayout(model).build();
    toasts.put(model, layout);
    pane.addToast(layout);
    relayout();
    final int duration = model.getDuration();
    // The default of -1, like 0, keeps the toast until it is closed.
    if (duration > 0) {
      new Timer(duration, e -> dismiss(model)){{
        setRepeats(false);
        start();
      }};
    }
  }

  public void dismiss(final @NotNull ToastModel model) {
    if (!isShowing(model)) {
      return;
    }
    final JComponent layout = Preconditions2.requireNonNull(toasts.remove(model));
    pane.removeToast(layout);
    pane.revalidate();
    relayout();
    pane.repaint();
  }

  @Guarded
  public boolean isShowing(final @NotNull ToastModel model) {
    Preconditions2.assertOnEventThread();
    return toasts.containsKey(model);
  }

  private @NotNull JLayeredPane getHostLayeredPane() {
    return host.getFrame().getLayeredPane();
  }

  private void relayout() {
    final JLayeredPane layeredPane = getHostLayeredPane();
    final Dimension paneSize = pane.getPreferredSize();
    // With a layered pane 1000 wide, a widest toast of 300, scale(0.75) of 9 and scale(1.5) of 18,
    // the pane sits at x 691, 9 from the top, and is 18 shorter than the layered pane.
    pane.setBounds(layeredPane.getWidth() - paneSize.width - DpiScale.scale(0.75), DpiScale.scale(0.75), paneSize.width, layeredPane.getHeight() - DpiScale.scale(1.5));
    pane.validate();
    pane.repaint();
  }

  public void showCopiedMessage() {
    final ToastModel model = new ToastModel(Severity.INFO);
    model.setDuration(1000);
    model.setCloseButton(CloseButtonPlacement.NONE);
    model.setHtmlMessage("Copied to clipboard");
    show(model);
  }
}
