/*
 * Builds a toolbar whose buttons read and change the state held by a HotSpotsPresenter, and
 * exposes it as a Swing component. The constructor puts a hot-spot toggle, three preset
 * time-window buttons and an autoscroll toggle into one ActionGroup, with blank separators between
 * the groups, and then calls updateItems once. The toggles ask the presenter for their current
 * flag in beforeAction and invert that flag in performAction. The presenter is the only state the
 * actions share, so the toolbar keeps no flags of its own.
 */
package com.alvero.ak.threadfilter;

import com.alvero.ui.IconSet;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.MenuAction;
import com.alvero.chart.RangeMode;
import com.alvero.chart.RangeSelection;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ThreadToolbar {
    public ThreadToolbar(@NotNull HotSpotsPresenter hotSpotsPresenter, @NotNull IconSet iconSet) {
        if (hotSpotsPresenter == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (iconSet == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        controller = hotSpotsPresenter;
        // The preset durations are in milliseconds: 900000 ms is 15 minutes and 1800000 ms is 30
        // minutes, which matches their texts. RangeSelection.all() gives the third button an
        // unbounded window.
        toolbar = new ActionToolbar(
                new ActionGroup(
                        new HotSpotsAction(iconSet.hotSpotLargeLabel), ActionGroup.BLANK_SEPARATOR, new IntervalAction(RangeSelection.last(900000L), "Show last 15 minutes", iconSet.tele15mIcon), new IntervalAction(RangeSelection.last(1800000L), "Show last 30 minutes", iconSet.tele30mIcon), new IntervalAction(RangeSelection.all(), "Show all", iconSet.teleMaxIcon), ActionGroup.BLANK_SEPARATOR, new AutoscrollAction(iconSet)), 0);
        toolbar.updateItems();
    }

    @NotNull
    public JComponent getComponent() {
        ActionToolbar actionToolbar = toolbar;
        if (actionToolbar == null) throw new IllegalStateException("Method must not return null");
        return actionToolbar;
    }

    @NotNull
    private final HotSpotsPresenter controller;
    @NotNull
    private final ActionToolbar toolbar;

    /**
     * Toggle for the presenter's auto-adjust flag. The pressed look is not stored here;
     * beforeAction copies it from the presenter each time.
     */
    private final class AutoscrollAction extends MenuAction {
        public AutoscrollAction(@NotNull IconSet iconSet) {
            if (iconSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            setText("Autoscroll");
            setSmallIcon(iconSet.teleStickyIcon);
        }

        @Override
        public void beforeAction(@NotNull ActionContext actionContext) {
            if (actionContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            setPressed(controller.isAutoAdjust());
        }

        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            if (actionContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            // The flag is read fresh from the presenter instead of from the pressed state, so the
            // toggle stays correct when the flag was changed somewhere else.
            boolean autoAdjust = !controller.isAutoAdjust();
            controller.setAutoAdjust(autoAdjust);
            RangeSelection timeWindow = controller.getTimeWindow();
            // Turning autoscroll on while a custom window is selected turns that window into a
            // "last" selection of the same length. For example, a custom range 600000 ms long
            // becomes RangeSelection.last(600000). Turning it off, or a window that is not CUSTOM,
            // leaves the window as it is.
            if (autoAdjust && timeWindow.getMode() == RangeMode.CUSTOM) {
                controller.setTimeWindow(RangeSelection.last(timeWindow.getRange().getLengthAsLong()));
            }
        }
    }

    /**
     * Toggle for the presenter's highlighted flag. performAction inverts the current value and
     * beforeAction mirrors it into the pressed state.
     */
    private final class HotSpotsAction extends MenuAction {
        public HotSpotsAction(@NotNull Icon icon) {
            if (icon == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            setText("Show hot spots");
            setSmallIcon(icon);
        }

        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            if (actionContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            controller.setHighlighted(!controller.isHighlighted());
        }

        @Override
        public void beforeAction(@NotNull ActionContext actionContext) {
            if (actionContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            setPressed(controller.isHighlighted());
        }
    }

    /**
     * Preset button that replaces the presenter's time window with the fixed RangeSelection given
     * at construction. It does not override beforeAction, so nothing here sets its pressed state.
     */
    private final class IntervalAction extends MenuAction {
        @NotNull
        private final RangeSelection interval;

        public IntervalAction(@NotNull RangeSelection rangeSelection, @NotNull String str, @NotNull Icon icon) {
            if (rangeSelection == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            if (str == null) throw new IllegalArgumentException("Parameter 2 must not be null");
            if (icon == null) throw new IllegalArgumentException("Parameter 3 must not be null");
            interval = rangeSelection;
            setText(str);
            setSmallIcon(icon);
        }

        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            if (actionContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
            controller.setTimeWindow(interval);
        }
    }
}
