/*
 * Owns the single application frame: it creates the frame lazily, restores its saved position,
 * size and window state from preferences, writes them back on save, and can ask for confirmation
 * before exiting when a window is closed. getOrCreateFrame builds the frame through the subclass's
 * createFrame, then applies the theme, registers the frame in the FrameRegistry, routes window
 * closing to onWindowClosing, restores geometry and notifies FrameListeners. Geometry lives in
 * five IntPref values: save writes them, and restoreBounds and restoreExtendedState read them
 * back. The constructor registers this object with the SaveManager and DisposableContainer it is
 * given, and dispose disposes every frame the registry still holds.
 */
package com.alvero.ui.frame;

import com.alvero.ag.disposal.Disposable2;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.injection.ExitCode;
import com.alvero.injection.Saveable;
import com.alvero.injection.SaveManager;
import com.alvero.injection.AppExitHandler;
import com.alvero.prefs.IntPref;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ak.theme.ThemeManager;
import com.alvero.ui.Dimens;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnSpec<AppFrameType extends MainFrame> implements Saveable, Disposable2 {
  /**
   * Global access point read by getInstance; nothing in this class assigns it.
   */
  public static @Nullable ColumnSpec<?> instance;
  @NotNull private final AppSettings settings;
  @NotNull private final FrameRegistry frameRegistry;
  @NotNull private final AppExitHandler exitSink;
  @NotNull private final ThemeManager resources;
  @NotNull private final IntPref geometryX;
  @NotNull private final IntPref geometryY;
  @NotNull private final IntPref geometryWidth;
  @NotNull private final IntPref geometryHeight;
  /**
   * Stored java.awt.Frame extended-state bits; the default 0 is a normal window.
   */
  @NotNull private final IntPref extendedStateValue;
  private @Nullable AppFrameType appFrame;
  /**
   * Frames whose exit confirmation dialog is open right now, so a repeated close request for the
   * same frame is ignored until the dialog returns.
   */
  @NotNull private final HashSet<MainFrame> exitingFrames;
  @NotNull private final ArrayList<ColumnSpec.FrameListener<AppFrameType>> frameListeners;

  public static @NotNull ColumnSpec<?> getInstance() {
    ColumnSpec it = ColumnSpec.instance;
    // Reached when the static field has not been set; Checks.fail is called instead of handing
    // back the null quietly.
    if (it == null) {
      Checks.fail();
    }
    return it;
  }

  public ColumnSpec(@NotNull PreferenceStore store, @NotNull AppSettings settings, @NotNull AppExitHandler exitSink, @NotNull ThemeManager resources, @NotNull FrameRegistry frameRegistry, @NotNull SaveManager saveManager, @NotNull DisposableContainer disposer) {
    this.exitingFrames = new HashSet();
    this.frameListeners = new ArrayList();
    this.settings = settings;
    this.exitSink = exitSink;
    this.resources = resources;
    this.frameRegistry = frameRegistry;
    // The geometry default of -1 marks a value that was never saved; restoreBounds falls back to
    // the screen area when x or y is still -1.
    this.geometryX = new IntPref(store, "main-frame.geometry.x", -1);
    this.geometryY = new IntPref(store, "main-frame.geometry.y", -1);
    this.geometryWidth = new IntPref(store, "main-frame.geometry.width", -1);
    this.geometryHeight = new IntPref(store, "main-frame.geometry.height", -1);
    this.extendedStateValue = new IntPref(store, "main-frame.extended-state", 0);
    // Hands this object to the save manager and the disposer, which hold it as a Saveable and a
    // Disposable2.
    saveManager.register(this);
    disposer.register(this);
  }

  public final void addFrameListener(@NotNull ColumnSpec.FrameListener<AppFrameType> listener) {
    // Adding the same listener twice is reported through Checks.fail; listeners sit in a list and
    // are notified in the order they were added.
    if (this.frameListeners.contains(listener)) {
      Checks.fail();
    }
    this.frameListeners.add(listener);
  }

  public final void removeFrameListener(@NotNull ColumnSpec.FrameListener<AppFrameType> listener) {
    this.frameListeners.remove(listener);
  }

  private void notifyFrameCreated(@NotNull AppFrameType frame) {
    this.frameListeners.forEach((it) -> it.frameCreated(frame));
  }

  protected abstract @NotNull AppFrameType createFrame();

  /**
   * Steps run in a fixed order: the frame is registered and wired for closing, its saved bounds
   * are applied and then its extended state, and listeners are notified last, so they receive a
   * frame whose theme, bounds and state are already set.
   */
  private @NotNull AppFrameType createAndInitFrame() {
    AppFrameType frame = createFrame();
    frame.setAppearance(this.resources.currentTheme());
    this.frameRegistry.addFrame(frame);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        onWindowClosing(frame);
      }
    });
    restoreBounds(frame);
    restoreExtendedState(frame);
    notifyFrameCreated(frame);
    return frame;
  }

  /**
   * Lazily creates the one frame; synchronizing on this means concurrent first calls build it only
   * once, and every later call returns the same instance.
   */
  public final @NotNull AppFrameType getOrCreateFrame() {
    synchronized(this) {
      if (this.appFrame == null) {
        this.appFrame = createAndInitFrame();
      }

      return this.appFrame;
    }
  }

  /**
   * Alias of getOrCreateFrame, so calling it also creates the frame if none exists yet.
   */
  public final @NotNull AppFrameType getFrame() {
    return this.getOrCreateFrame();
  }

  @Override
  public void save() {
    // Before any frame exists nothing is written, so the stored values stay as they were.
    AppFrameType appFrame = this.appFrame;
    if (appFrame == null) {
      return;
    }

    int extendedState = appFrame.getExtendedState();
    this.extendedStateValue.set(extendedState);
    // Bounds are stored only for a frame that is not fully maximized, so the last normal geometry
    // survives; a maximized frame keeps whatever bounds were saved before it was maximized, while
    // its extended state is still stored above.
    if (!isMaximized(appFrame)) {
      Rectangle bounds = appFrame.getBounds();
      this.geometryX.set(bounds.x);
      this.geometryY.set(bounds.y);
      this.geometryWidth.set(bounds.width);
      this.geometryHeight.set(bounds.height);
    }
  }

  @Override
  public void dispose() {
    // getFrames collects a new set, so removing frames from the registry inside this loop does not
    // disturb the iteration.
    Iterator<MainFrame> iterator = this.frameRegistry.getFrames().iterator();

    while (iterator.hasNext()) {
      MainFrame frame = iterator.next();
      frame.dispose();
      this.frameRegistry.removeFrame(frame);
    }
  }

  public void onWindowClosing(@NotNull MainFrame frame) {
    // A close request for a frame whose dialog is already showing falls through and does nothing.
    if (!this.exitingFrames.contains(frame)) {
      if (this.settings.isShowExitConfirmation()) {
        // Marked before the modal dialog opens so nested closing events for this frame are
        // ignored; the finally clears the mark even if the dialog throws. If the user cancels,
        // nothing else happens, and the frame stays open because MainFrame does nothing on close
        // by itself.
        this.exitingFrames.add(frame);
        try {
          if (showExitConfirmation(frame)) {
            this.exitSink.exit(ExitCode.OK);
          }

        } finally {
          this.exitingFrames.remove(frame);
        }
      } else {
        this.exitSink.exit(ExitCode.OK);
      }
    }
  }

  private boolean showExitConfirmation(@NotNull MainFrame frame) {
    // Builds a three-item panel: the question, the opt-out checkbox and a hint naming the setting.
    // Both text lines are indented by checkWidth, the value ComponentUtils.getLeftInset gives for
    // the checkbox.
    JPanel panelDisplayCheckbox = new JPanel(new GridBagLayout());
    JCheckBox chkDisplayCheckbox = ComponentUtils.createCheckBox(
        "Always exit without confirmation{A}"
    );
    int checkWidth = ComponentUtils.getLeftInset((AbstractButton) chkDisplayCheckbox);
    panelDisplayCheckbox.add(
        new JLabel("Do you really want to exit Acme Analyzer?"),
        new GridConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            Position.NORTHWEST,
            Fill.NONE,
            new Insets(0, checkWidth, 0, 0)
        )
    );
    panelDisplayCheckbox.add(
        chkDisplayCheckbox, new GridConstraints(
            0,
            1,
            1,
            1,
            1.0,
            0.0,
            Position.NORTHWEST,
            Fill.NONE,
            new Insets(10, 0, 0, 0)
        )
    );
    panelDisplayCheckbox.add(
        new JLabel("Can be altered with 'Settings | Show Confirmation on Exit'"),
        new GridConstraints(
            0,
            2,
            1,
            1,
            1.0,
            0.0,
            Position.NORTHWEST,
            Fill.NONE,
            new Insets(3, checkWidth, 0, 0)
        )
    );
    int result = Dialogs.showComponentDialog(
        panelDisplayCheckbox,
        "Acme Analyzer 2024.9-b159",
        new String[]{"Exit", "Cancel"},
        0,
        Dialogs.questionIcon(),
        null,
        false
    );
    // Only a result of 0, the Exit button, confirms; any other result leaves the setting
    // unchanged. A ticked checkbox stores false, so later closes exit without asking.
    if (result == 0) {
      this.settings.setShowExitConfirmation(!chkDisplayCheckbox.isSelected());
      return true;
    } else {
      return false;
    }
  }

  protected final void restoreBounds(@NotNull AppFrameType frame) {
    int x = this.geometryX.get();
    int y = this.geometryY.get();
    int width = this.geometryWidth.get();
    int height = this.geometryHeight.get();
    Rectangle screenBounds = getScreenBounds();
    // The usable area is the screen shrunk by a scaled 2 on each side, so width and height each
    // lose a scaled 4.
    int extra = Dimens.scaled(2.0);
    Rectangle usableBounds = new Rectangle(
        screenBounds.x + extra,
        screenBounds.y + extra,
        screenBounds.width - Dimens.scaled(4.0),
        screenBounds.height - Dimens.scaled(4.0)
    );
    // Saved geometry is reused only when it was stored and still overlaps the usable area. If
    // scaled(n) gives n, a screen of 0,0,1920,1040 and a frame saved at x=2500 fail the intersects
    // test, and the fallback 4,4,1912,1032 is used.
    if (x != -1 && y != -1 && usableBounds.intersects(x, y, width, height)) {
      frame.setBounds(x, y, width, height);
    } else {
      frame.setBounds(
          screenBounds.x + Dimens.scaled(4.0),
          screenBounds.y + Dimens.scaled(4.0),
          screenBounds.width - Dimens.scaled(8.0),
          screenBounds.height - Dimens.scaled(8.0)
      );
    }
  }

  protected final void restoreExtendedState(@NotNull AppFrameType frame) {
    // Only the exact value 1, iconified alone, is replaced by 0, the normal state; any other
    // value, such as 6 for maximized both ways, is applied as stored.
    int extendedState = this.extendedStateValue.get();
    // Never restore the frame iconified
    if (extendedState == 1) {
      extendedState = 0;
    }
    frame.setExtendedState(extendedState);
  }

  public @NotNull Rectangle getScreenBounds() {
    MainFrame appFrame = this.appFrame;
    // Once a frame exists, its own device is used, so restoring and the compact check follow the
    // monitor the frame is on; before that the default screen is used.
    GraphicsDevice device = appFrame != null ? appFrame.getGraphicsConfiguration().getDevice() : null;
    if (device == null) {
      device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
    if (device == null) {
      Checks.fail();
    }
    GraphicsConfiguration gc = device.getDefaultConfiguration();

    Rectangle rect = gc.getBounds();
    // Screen insets, such as a task bar, are removed; for example, bounds of 0,0,1920,1080 with a
    // bottom inset of 40 yield 0,0,1920,1040.
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    rect.y += insets.top;
    rect.x += insets.left;
    rect.width -= insets.left + insets.right;
    rect.height -= insets.top + insets.bottom;
    return rect;
  }

  public boolean isCompactScreen() {
    Rectangle screenBounds = getScreenBounds();
    // For example, a 1080-high screen with a 40-pixel inset leaves 1040 and is not compact, while
    // a usable height of exactly 900 is.
    return screenBounds.height <= 900;
  }

  // Maximized both horizontally and vertically
  private boolean isMaximized(@NotNull AppFrameType appFrame) {
    // For example, state 6 gives 6 & 6 = 6 and counts as maximized; state 4, vertical only, gives
    // 4 and does not, so its bounds are still saved.
    return 6 == (appFrame.getExtendedState() & 6);
  }

  /**
   * Called by createAndInitFrame after the new frame's theme, registration, bounds and extended
   * state are set.
   */
  public interface FrameListener<AppFrameType> {
    void frameCreated(@NotNull AppFrameType appFrame);
  }
}
