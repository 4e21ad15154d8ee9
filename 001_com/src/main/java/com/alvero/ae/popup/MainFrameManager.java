/*
 * Lazily creates one main frame through the subclass's createFrame. It applies the theme,
 * registers the frame, routes window closing to requestExit, restores saved geometry and notifies
 * listeners. save writes the frame's bounds and extended state to int preferences, and dispose
 * disposes and unregisters every live registered frame. Exit may first ask for confirmation in a
 * modal dialog.
 */
package com.alvero.ae.popup;

import com.alvero.ui.appearance.ThemeManager;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.ExitCode;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.settings.ProfilerContext;
import com.alvero.support.Dialogs;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Anchor;
import com.alvero.ui.SwingUtils;
import com.alvero.ag.disposal.Disposable2;
import com.alvero.ag.disposal.DisposableContainer;

import java.awt.Frame;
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

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MainFrameManager<AppFrameType extends PopupHost> implements Disposable2, Saveable {
  /**
   * getInstance fails while this is null.
   */
  @Nullable2
  public static MainFrameManager<?> instance;

  @NotNull
  public static MainFrameManager<?> getInstance() {
    return Preconditions2.requireNonNull(instance);
  }

  @NotNull
  private final ProfilerContext settings;
  @NotNull
  private final AppExitHandler exitHandler;
  @NotNull
  private final ThemeManager appConfig;
  @NotNull
  private final FrameRegistry frameRegistry;
  @NotNull
  private final IntPreference mainFrameX;
  @NotNull
  private final IntPreference mainFrameY;
  @NotNull
  private final IntPreference mainFrameWidth;
  @NotNull
  private final IntPreference mainFrameHeight;
  @NotNull
  private final IntPreference savedExtendedState;

  @Nullable2
  private AppFrameType frame;

  /**
   * Frames whose exit dialog is open; a second close request during the modal dialog is ignored.
   */
  @NotNull
  private final HashSet<PopupHost> exitingFrames = new HashSet<>();

  public MainFrameManager(
    @NotNull PreferenceStore preferenceStore,
    @NotNull ProfilerContext settings,
    @NotNull AppExitHandler exitHandler,
    @NotNull ThemeManager appConfig,
    @NotNull FrameRegistry frameRegistry,
    @NotNull SaveManager saveManager,
    @NotNull DisposableContainer disposableContainer
  ) {
    this.settings = settings;
    this.exitHandler = exitHandler;
    this.appConfig = appConfig;
    this.frameRegistry = frameRegistry;
    // -1 marks an unset coordinate, which restoreBounds treats as no saved geometry.
    mainFrameX = new IntPreference(preferenceStore, "main-frame.geometry.x", -1);
    mainFrameY = new IntPreference(preferenceStore, "main-frame.geometry.y", -1);
    mainFrameWidth = new IntPreference(preferenceStore, "main-frame.geometry.width", -1);
    mainFrameHeight = new IntPreference(preferenceStore, "main-frame.geometry.height", -1);
    savedExtendedState = new IntPreference(preferenceStore, "main-frame.extended-state", JFrame.NORMAL);
    // Registration makes the save and dispose managers call save() and dispose() on this object.
    saveManager.register(this);
    disposableContainer.register(this);
  }

  @NotNull
  private final ArrayList<FrameListener<AppFrameType>> frameListeners = new ArrayList<>();

  public interface FrameListener<AppFrameType> {
    void frameCreated(@NotNull AppFrameType frame);
  }

  public final void addFrameListener(@NotNull FrameListener<AppFrameType> listener) {
    // Registering the same listener twice is rejected.
    Preconditions2.requireFalse(frameListeners.contains(listener));
    frameListeners.add(listener);
  }

  public final void onFrame(@NotNull FrameListener<AppFrameType> listener) { addFrameListener(listener); }

  public final void removeFrameListener(@NotNull FrameListener<AppFrameType> listener) {
    frameListeners.remove(listener);
  }

  private void notifyFrameCreated(@NotNull AppFrameType appFrame) {
    frameListeners.forEach(listener -> listener.frameCreated(appFrame));
  }

  @NotNull
  protected abstract AppFrameType createFrame();

  @NotNull
  private AppFrameType createAndInitFrame() {
    PopupHost appFrame = createFrame();
    appFrame.setAppearance(appConfig.resolveTheme());
    frameRegistry.registerFrame(appFrame);
    appFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        requestExit(appFrame);
      }
    });
    // Bounds are set before the extended state, and listeners run last, so they see the fully
    // restored frame.
    restoreBounds((AppFrameType) appFrame);
    restoreExtendedState((AppFrameType) appFrame);
    notifyFrameCreated((AppFrameType) appFrame);
    return (AppFrameType) appFrame;
  }

  @NotNull
  public final AppFrameType getFrame() {
    // Synchronized so that concurrent first calls create only one frame; every later call returns
    // that instance.
    synchronized (this) {
      if (frame == null) {
        frame = createAndInitFrame();
      }
      return frame;
    }
  }

  /** The registry of this application's frames (the active one among them). */
  @NotNull
  public final FrameRegistry getFrames() {
    return frameRegistry;
  }

  @NotNull
  public final AppFrameType requireFrame() {
    return getFrame();
  }

  @Override
  public void save() {
    // Nothing is saved before a frame has been created.
    AppFrameType frame = this.frame;
    if (frame == null) return;

    int extendedState = frame.getExtendedState();
    savedExtendedState.setValue(extendedState);
    // While maximized only the state is stored, so the saved bounds stay the last normal-size
    // geometry.
    if (!isMaximized(frame)) {
      Rectangle bounds = frame.getBounds();
      mainFrameX.setValue(bounds.x);
      mainFrameY.setValue(bounds.y);
      mainFrameWidth.setValue(bounds.width);
      mainFrameHeight.setValue(bounds.height);
    }
  }

  @Override
  public void dispose() {
    for (PopupHost appFrame : frameRegistry.getFrames()) {
      appFrame.dispose();
      frameRegistry.unregisterFrame(appFrame);
    }
  }

  public void requestExit(@NotNull PopupHost appFrame) {
    // Guards against reentrant requests for the same frame while its dialog is showing.
    if (exitingFrames.contains(appFrame)) {
      return;
    }
    if (settings.isShowExitConfirmation()) {
      exitingFrames.add(appFrame);
      // The finally block clears the guard even when the dialog or exit throws.
      try {
        if (confirmExit(appFrame)) {
          exitHandler.exit(ExitCode.OK);
        }
      } finally {
        exitingFrames.remove(appFrame);
      }
    } else {
      exitHandler.exit(ExitCode.OK);
    }
  }

  private boolean confirmExit(@NotNull PopupHost appFrame) {
    final JPanel panel = new JPanel(new GridBagLayout());

    JCheckBox suppressCheckBox = SwingUtils.createCheckBox("Always exit without confirmation{A}");
    // Both labels are indented by the check box's left inset.
    final int leftInset = SwingUtils.getLeftInset(suppressCheckBox);
    JLabel questionLabel = new JLabel("Do you really want to exit Acme Analyzer?");

    panel.add(questionLabel,
      new GridConstraints(0, 0, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, leftInset, 0, 0))
    );
    panel.add(suppressCheckBox,
      new GridConstraints(0, 1, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE, new Insets(10, 0, 0, 0))
    );
    JLabel descriptionLabel = new JLabel("Can be altered with 'Settings | Show Confirmation on Exit'");

    panel.add(descriptionLabel,
      new GridConstraints(0, 2, 1, 1, 1, 0, Anchor.NORTHWEST, Fill.NONE, new Insets(3, leftInset, 0, 0))
    );
    int selectedOption = Dialogs.showComponentDialog(
      panel,
      "Acme Analyzer 2026.3.171",
      new String[]{"Exit", "Cancel"},
      0,
      Dialogs.questionIcon(),
      null,
      false
    );
    // Index 0 is "Exit"; any other result counts as cancel and leaves the preference unchanged.
    if (selectedOption != 0) return false;

    // Ticking the box turns the confirmation off for later exits.
    settings.setShowExitConfirmation(!suppressCheckBox.isSelected());
    return true;
  }

  protected final void restoreBounds(@NotNull AppFrameType appFrame) {
    int mainFrameX = this.mainFrameX.getValue();
    int mainFrameY = this.mainFrameY.getValue();
    int mainFrameWidth = this.mainFrameWidth.getValue();
    int mainFrameHeight = this.mainFrameHeight.getValue();

    // The saved rectangle must intersect the screen shrunk by 2 cell widths on each side, else the
    // frame fills the screen less 4 per side. If scaleToCellWidth returned 2, 4 and 8 for those
    // arguments, a 1920x1040 screen at 0,0 gives an inner area of 2,2,1916x1036 and fallback
    // bounds of 4,4,1912x1032.
    Rectangle screenBounds = getScreenBounds();
    Rectangle screenBounds2 = new Rectangle(screenBounds);
    screenBounds2.x += DpiScale.scaleToCellWidth(2.0);
    screenBounds2.y += DpiScale.scaleToCellWidth(2.0);
    screenBounds2.width -= DpiScale.scaleToCellWidth(4.0);
    screenBounds2.height -= DpiScale.scaleToCellWidth(4.0);
    // Saved geometry is used only if it is set and still visible on the current screen
    if (mainFrameX == -1 || mainFrameY == -1 || !screenBounds2.intersects(mainFrameX, mainFrameY, mainFrameWidth, mainFrameHeight)) {
      appFrame.setBounds(
          screenBounds.x + DpiScale.scaleToCellWidth(4.0), screenBounds.y + DpiScale.scaleToCellWidth(4.0),
          screenBounds.width - DpiScale.scaleToCellWidth(8.0), screenBounds.height - DpiScale.scaleToCellWidth(8.0)
      );
    } else {
      appFrame.setBounds(mainFrameX, mainFrameY, mainFrameWidth, mainFrameHeight);
    }
  }

  protected final void restoreExtendedState(@NotNull AppFrameType appFrame) {
    int savedState = savedExtendedState.getValue();
    // Only the exact ICONIFIED value is mapped to NORMAL, so a restored frame never opens
    // minimized from that state.
    if (savedState == Frame.ICONIFIED) {
      savedState = Frame.NORMAL;
    }
    appFrame.setExtendedState(savedState);
  }

  @NotNull
  public Rectangle getScreenBounds() {
    // Uses the current frame's screen when there is one, else the default screen.
    GraphicsDevice device = frame != null ? frame.getGraphicsConfiguration().getDevice() : null;
    if (device == null) {
      device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
    GraphicsConfiguration gc = Preconditions2.requireNonNull(device).getDefaultConfiguration();
    Rectangle screenBounds = gc.getBounds();
    // Screen insets are subtracted so the result covers only the usable area.
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    screenBounds.y += insets.top;
    screenBounds.x += insets.left;
    screenBounds.width -= (insets.left + insets.right);
    screenBounds.height -= (insets.top + insets.bottom);
    return screenBounds;
  }

  public boolean isSmallScreen() {
    Rectangle bounds = getScreenBounds();
    // The 900-pixel threshold applies to the usable height, after insets are subtracted.
    return bounds.height <= 900;
  }

  /**
   * Both maximize bits are required; a frame maximized in one direction only counts as not
   * maximized and has its bounds saved.
   */
  private boolean isMaximized(@NotNull AppFrameType appFrame) {
    return (appFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
  }
}
