/*
 * Swing panel with three checkboxes that filter passed, failed and skipped tests, each followed by
 * a badge showing that status's count. All the checkboxes start selected and share one
 * ActionListener, so toggling any of them runs every registered Runnable in registration order.
 * Callers then read the three selection getters to apply the filter. update recounts a build's
 * events of a given type by status and writes the numbers into the badges.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.support.PortHolder;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Anchor;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.badge.BadgeComponent;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.HasStatus;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.BuildStatus;
import com.alvero.youmonitor.panels.StatusLabels;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class TestFilterPanel extends JPanel {
    @NotNull private final JCheckBox passedCheckBox;
    @NotNull private final BadgeComponent passedCountLabel;
    @NotNull private final JCheckBox failedCheckBox;
    @NotNull private final BadgeComponent failedCountLabel;
    @NotNull private final JCheckBox skippedCheckBox;
    @NotNull private final BadgeComponent skippedCountLabel;
    /**
     * Holds the Runnables registered through addListener. None can be removed, and each one runs
     * on every checkbox toggle.
     */
    @NotNull private final ArrayList<Runnable> listeners = new ArrayList<>(2);

    public TestFilterPanel() {
        super(new GridBagLayout());
        // All three checkboxes share this one listener instance; it ignores the event and always
        // notifies every Runnable.
        ActionListener listener = event -> notifyListeners();
        this.passedCheckBox = SwingUtils.createCheckBox("Passed tests{P}");
        this.passedCheckBox.setSelected(true);
        this.passedCheckBox.addActionListener(listener);
        Font font = DefaultFonts.getDefaultFont();
        // Each badge takes its styling from a build status: SUCCESS for passed, FAILED for failed
        // and UNKNOWN for skipped.
        this.passedCountLabel = StatusLabels.createCountLabel(BuildStatus.SUCCESS);
        this.passedCountLabel.setFont(font);

        this.failedCheckBox = SwingUtils.createCheckBox("Failed tests{a}");
        this.failedCheckBox.setSelected(true);
        this.failedCheckBox.addActionListener(listener);
        this.failedCountLabel = StatusLabels.createCountLabel(BuildStatus.FAILED);
        this.failedCountLabel.setFont(font);

        this.skippedCheckBox = SwingUtils.createCheckBox("Skipped tests{k}");
        this.skippedCheckBox.setSelected(true);
        this.skippedCheckBox.addActionListener(listener);
        this.skippedCountLabel = StatusLabels.createCountLabel(BuildStatus.UNKNOWN);
        this.skippedCountLabel.setFont(font);
        // Layout runs only after all six components exist, since init adds them to the grid.
        init();
    }

    private void init() {
        setOpaque(false);
        GridBuilder gridBuilder = new GridBuilder(10);
        // Components are added in checkbox and badge pairs. The failed and skipped checkboxes get
        // an extra DPI-scaled top inset of 4.0 that the first checkbox lacks, which spaces each
        // pair from the one before it.
        gridBuilder.add(this.passedCheckBox).anchor(Anchor.SOUTH);
        gridBuilder.add(this.passedCountLabel).anchor(Anchor.NORTH).insetTop(DpiScale.scale(0.25)).insetLeft(DpiScale.scale(1.0));

        gridBuilder.add(this.failedCheckBox).insetTop(DpiScale.scale(4.0)).anchor(Anchor.SOUTH);
        gridBuilder.add(this.failedCountLabel).anchor(Anchor.NORTH).insetTop(DpiScale.scale(0.25)).insetLeft(DpiScale.scale(1.0));

        gridBuilder.add(this.skippedCheckBox).insetTop(DpiScale.scale(4.0)).anchor(Anchor.SOUTH);
        gridBuilder.add(this.skippedCountLabel).anchor(Anchor.NORTH).insetTop(DpiScale.scale(0.25)).insetLeft(DpiScale.scale(1.0));
        gridBuilder.install(this);
    }

    public boolean isPassedSelected() {
        return this.passedCheckBox.isSelected();
    }

    public boolean isFailedSelected() {
        return this.failedCheckBox.isSelected();
    }

    public boolean isSkippedSelected() {
        return this.skippedCheckBox.isSelected();
    }

    /**
     * Counts go through TimeLabels.formatCount, so the badge shows the formatted text rather than
     * the raw int.
     */
    public void setPassedCount(int passedCount) {
        this.passedCountLabel.setText(TimeLabels.formatCount(passedCount));
    }

    public void setFailedCount(int failedCount) {
        this.failedCountLabel.setText(TimeLabels.formatCount(failedCount));
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCountLabel.setText(TimeLabels.formatCount(skippedCount));
    }

    public <T extends Event & HasStatus> void update(@NotNull BuildInfo buildInfo, @NotNull Class<T> type) {
        if (buildInfo == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (type == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        PortHolder pasCount = new PortHolder();
        PortHolder failCount = new PortHolder();
        PortHolder skipCount = new PortHolder();
        // The first holder receives the total, which this panel does not display; the other three
        // feed the badges. Each call replaces the counts rather than adding to them.
        TestResultUtils.countByStatus(buildInfo, type, new PortHolder(), pasCount, failCount, skipCount);
        setPassedCount(pasCount.get());
        setFailedCount(failCount.get());
        setSkippedCount(skipCount.get());
    }

    public void addListener(@NotNull Runnable listener) {
        if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.listeners.add(listener);
    }

    private void notifyListeners() {
        // Listeners run on the thread that fired the action event, and an exception from one of
        // them stops the rest from running.
        this.listeners.forEach(Runnable::run);
    }
}
