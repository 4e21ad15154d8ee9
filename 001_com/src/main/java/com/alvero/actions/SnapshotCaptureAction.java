/*
 * Builds a popup menu group whose radio items pick the capture mode and capture option stored in
 * one AppSettings instance. Both inner item classes are non-static, so they reach the outer
 * captureSettings; each writes its own enum value on performAction and, in beforeAction, marks
 * itself checked only when that value equals the current setting, so the ticks follow changes made
 * elsewhere.
 */
package com.alvero.actions;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.settings.CaptureMode;
import com.alvero.settings.CaptureOption;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public class SnapshotCaptureAction extends ActionGroup {
    @NotNull
    private final AppSettings captureSettings;

    public SnapshotCaptureAction(@NotNull AppSettings captureSettings) {
        this.captureSettings = captureSettings;
        setMode(GroupMode.POPUP);
        setText("On Snapshot Capture");
        setShortDescription("Configure action when snapshot is captured");

        // One item per enum constant, in declaration order; a new CaptureMode constant gets a menu
        // entry with no change here.
        for (CaptureMode captureMode : CaptureMode.values()) {
            add(new CaptureModeItem(captureMode));
        }

        // The separator splits the mode items from the option items, which form two separate radio
        // sets within one popup.
        addSeparator();

        for (CaptureOption captureOption : CaptureOption.values()) {
            add(new CaptureOptionItem(captureOption));
        }
    }

    private final class CaptureModeItem extends MenuAction {
        @NotNull
        private final CaptureMode captureMode;

        public CaptureModeItem(@NotNull CaptureMode captureMode) {
            super(MenuAction.ButtonType.RADIO);
            this.captureMode = captureMode;
            setText(captureMode.getLabel());
            setShortDescription(captureMode.getDescription());
        }

        @Override public void performAction(@NotNull ActionContext context) {
            captureSettings.setCaptureMode(captureMode);
        }

        @Override public void beforeAction(@NotNull ActionContext context) {
            setChecked(captureMode == captureSettings.getCaptureMode());
        }
    }

    private final class CaptureOptionItem extends MenuAction {
        @NotNull
        private final CaptureOption captureOption;

        public CaptureOptionItem(@NotNull CaptureOption captureOption) {
            super(MenuAction.ButtonType.RADIO);
            this.captureOption = captureOption;
            setText(captureOption.getLabel());
            setShortDescription(captureOption.getDescription());
        }

        @Override public void performAction(@NotNull ActionContext context) {
            captureSettings.setCaptureOption(captureOption);
        }

        /**
         * The checked state comes from an identity comparison of enum constants, which for enums
         * gives the same result as equals.
         */
        @Override public void beforeAction(@NotNull ActionContext context) {
            setChecked(captureOption == captureSettings.getCaptureOption());
        }
    }
}
