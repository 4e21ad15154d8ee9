/*
 * Swing panel with three filter checkboxes for passed, failed and skipped tests, each paired with
 * a count label built from the SUCCESS, FAILED or UNKNOWN status. Toggling any checkbox runs every
 * Runnable registered through addChangeListener, and those callbacks read the isXxxSelected
 * getters to learn the new filter state. countTests fills all three labels from one build, while
 * the setXxxCount methods let callers set a single label directly.
 */
package com.alvero.youmonitor.junit;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Position;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.StyledLabel;
import com.alvero.util2.Counter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ResultUtils;
import com.alvero.youmonitor.StatusHolder;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.BuildStatus;
import com.alvero.youmonitor.view.StatusLabels;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

final class TestStatusPanel extends JPanel {
    @NotNull
    private final JCheckBox passedCheckBox;
    @NotNull
    private final StyledLabel passedCountLabel;

    @NotNull
    private final JCheckBox failedCheckBox;
    @NotNull
    private final StyledLabel failedCountLabel;

    @NotNull
    private final JCheckBox skippedCheckBox;
    @NotNull
    private final StyledLabel skippedCountLabel;

    /**
     * Callbacks run in the order they were added, and there is no way to remove one.
     */
    @NotNull
    private final ArrayList<Runnable> listeners = new ArrayList<>(2);

    public TestStatusPanel() {
        super(new GridBagLayout());

        // One listener is shared by all three boxes, so a callback cannot tell which box changed
        // and must re-read all three getters.
        final ActionListener al = e -> notifyListeners();

        passedCheckBox = ComponentUtils.createCheckBox("Passed tests{P}");
        // Every filter starts selected; setSelected fires no action event, and the listener is
        // only attached afterwards anyway.
        passedCheckBox.setSelected(true);
        passedCheckBox.addActionListener(al);

        // One derived font is shared by all three count labels.
        Font smallBold = FontDerivation.smallFont();

        passedCountLabel = StatusLabels.create(BuildStatus.SUCCESS);
        passedCountLabel.setFont(smallBold);

        failedCheckBox = ComponentUtils.createCheckBox("Failed tests{a}");
        failedCheckBox.setSelected(true);
        failedCheckBox.addActionListener(al);

        failedCountLabel = StatusLabels.create(BuildStatus.FAILED);
        failedCountLabel.setFont(smallBold);

        skippedCheckBox = ComponentUtils.createCheckBox("Skipped tests{k}");
        skippedCheckBox.setSelected(true);
        skippedCheckBox.addActionListener(al);

        skippedCountLabel = StatusLabels.create(BuildStatus.UNKNOWN);
        skippedCountLabel.setFont(smallBold);

        init();
    }

    private void init() {
        setOpaque(false);

        // Each checkbox is anchored SOUTH and its label NORTH, so every count sits tight under its
        // box, while the 4.0 top inset on the later boxes separates the groups.
        GridBuilder gb = new GridBuilder(10);
        gb.add(passedCheckBox).anchor(Position.SOUTH);
        gb.add(passedCountLabel).anchor(Position.NORTH).insetTop(Dimens.scale(0.25D)).insetBottom(Dimens.scale(1.0D));

        gb.add(failedCheckBox).insetTop(Dimens.scale(4.0D)).anchor(Position.SOUTH);
        gb.add(failedCountLabel).anchor(Position.NORTH).insetTop(Dimens.scale(0.25D)).insetBottom(Dimens.scale(1.0D));

        gb.add(skippedCheckBox).insetTop(Dimens.scale(4.0D)).anchor(Position.SOUTH);
        gb.add(skippedCountLabel).anchor(Position.NORTH).insetTop(Dimens.scale(0.25D)).insetBottom(Dimens.scale(1.0D));
        gb.applyTo(this);
    }

    public boolean isPassedSelected() {
        return passedCheckBox.isSelected();
    }

    public boolean isFailedSelected() {
        return failedCheckBox.isSelected();
    }

    public boolean isSkippedSelected() {
        return skippedCheckBox.isSelected();
    }

    public void setPassedCount(int count) {
        // The text always comes from ValueFormatter2.formatCount, so direct calls and countTests
        // show counts in the same format.
        passedCountLabel.setText(ValueFormatter2.formatCount(count));
    }

    public void setFailedCount(int count) {
        failedCountLabel.setText(ValueFormatter2.formatCount(count));
    }

    public void setSkippedCount(int count) {
        skippedCountLabel.setText(ValueFormatter2.formatCount(count));
    }

    /**
     * T must implement both MeasurableRecord and StatusHolder, so ResultUtils can measure each
     * record and read its outcome.
     */
    public <T extends MeasurableRecord & StatusHolder> void countTests(@NotNull Build build, @NotNull Class<T> cls) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Counters are created fresh on each call, so the labels show only this build's tallies
        // and never accumulate across calls.
        Counter passed = new Counter();
        Counter failed = new Counter();
        Counter skipped = new Counter();

        // The first Counter receives a tally that this panel never reads or displays.
        ResultUtils.countOutcomes(build, cls, new Counter(), passed, failed, skipped);

        setPassedCount(passed.getValue());
        setFailedCount(failed.getValue());
        setSkippedCount(skipped.getValue());
    }

    public void addChangeListener(@NotNull Runnable l) {
        if (l == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Duplicates are not filtered, so a Runnable added twice runs twice per toggle.
        listeners.add(l);
    }

    private void notifyListeners() {
        // If a callback throws, forEach stops and the later callbacks are skipped for that event.
        listeners.forEach(Runnable::run);
    }
}
