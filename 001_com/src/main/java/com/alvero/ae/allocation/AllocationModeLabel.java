/*
 * Shows one of two cards depending on the allocation profiling mode read from the database. The
 * object-counting card appears only in ALLOC_MODE_OBJECT_COUNTING, and the default card appears in
 * every other mode. The constructor applies the current mode once. It then follows database
 * updates on the event-queue scheduler until the component is removed, when the subscription is
 * disposed.
 */
package com.alvero.ae.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SwingUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class AllocationModeLabel extends PageSwitcher {
  @NotNull
  private final JComponent defaultComponent;
  @NotNull
  private final JComponent objectCountingComponent;
  @NotNull
  private final Disposable modeSubscription;
  /**
   * Starts as ALLOC_MODE_OFF. If the database already reports OFF when the constructor runs,
   * updateMode sees no change and does not call showInstantly.
   */
  @NotNull
  private AllocationProfilingMode mode = AllocationProfilingMode.ALLOC_MODE_OFF;

  public AllocationModeLabel(@NotNull final Database database, @NotNull final JComponent defaultComponent) {
    // Uses a centred, unstretched label panel as the object-counting card.
    this(database, defaultComponent, SwingUtils.wrapInPanelUnstretched(new JLabel("Not available in object allocation counting mode")));
  }

  public AllocationModeLabel(
          @NotNull final Database database,
          @NotNull final JComponent defaultComponent,
          @NotNull final JComponent objectCountingComponent) {
    this.defaultComponent = defaultComponent;
    this.objectCountingComponent = objectCountingComponent;

    addCard(this.defaultComponent);
    addCard(this.objectCountingComponent);
    // The current mode is applied before subscribing, so the right card is chosen even if no
    // update ever arrives.
    updateMode(database.getAllocationProfilingMode());

    modeSubscription = ObservableUtils.bindSource(database, this)
        .observeOn(EventQueueScheduler.getInstance())
        .subscribe(update -> updateMode(update.getAllocationProfilingMode()));
  }

  @Override
  public void removeNotify() {
    // Disposing here stops updates from reaching a component that is no longer displayed. A later
    // re-add gets no new subscription, because the subscription is only created in the
    // constructor.
    ObservableUtils.disposeQuietly(modeSubscription);

    super.removeNotify();
  }

  private void updateMode(@NotNull final AllocationProfilingMode mode) {
    // Repeated updates with the same mode skip showInstantly.
    if (this.mode != mode) {
      this.mode = mode;

      showInstantly(this.mode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING ? objectCountingComponent : defaultComponent);
    }
  }

}
