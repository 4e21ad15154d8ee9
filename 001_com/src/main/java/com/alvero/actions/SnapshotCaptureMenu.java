/*
 * A popup submenu of two radio groups that edit profiler settings: one item per
 * OpenSnapshotOption, a separator, then one item per DownloadSnapshotOption, in the order values()
 * returns. When performed, each item writes its option into the settings. When prepared, it checks
 * itself only if its option is the current setting, so the checkmarks follow the stored values.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.settings.DownloadSnapshotOption;
import com.alvero.settings.OpenSnapshotOption;
import com.alvero.settings.ProfilerContext;

public class SnapshotCaptureMenu extends ActionGroup {

    @NotNull
    private final ProfilerContext settings;

    public SnapshotCaptureMenu(@NotNull ProfilerContext settings) {
        super();
        this.settings = settings;
        setDisplayMode(PopupStyle.POPUP);
        setName("On Snapshot Capture");
        setDescription("Configure action when snapshot is captured");
        // The items are created once, here; afterwards only their checked state changes, through
        // prepare.
        for (OpenSnapshotOption captureOption : OpenSnapshotOption.values()) {
            this.addAction(new CaptureOptionItem(captureOption));
        }

        addSeparator();

        for (DownloadSnapshotOption captureMethod : DownloadSnapshotOption.values()) {
            addAction(new CaptureMethodItem(captureMethod));
        }

    }

    private final class CaptureOptionItem extends AppAction {

        @NotNull
        private final OpenSnapshotOption option;

        public CaptureOptionItem(@NotNull OpenSnapshotOption option) {
            super(ActionType.RADIO);
            this.option = option;
            setName(this.option.getTitle());
            setDescription(this.option.getDescription());
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            settings.setOpenSnapshotOption(option);
        }

        @Override
        public void prepare(@NotNull ActionContext context) {
            // Comparing with == identifies the selected constant, so only the item whose option
            // equals the stored setting is checked.
            setChecked(option == settings.getOpenSnapshotOption());
        }
    }

    private final class CaptureMethodItem extends AppAction {

        @NotNull
        private final DownloadSnapshotOption option;

        public CaptureMethodItem(@NotNull DownloadSnapshotOption option) {
            super(ActionType.RADIO);
            this.option = option;
            setName(this.option.getTitle());
            setDescription(this.option.getDescription());
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            settings.setDownloadSnapshotOption(option);
        }

        @Override
        public void prepare(@NotNull ActionContext context) {
            // This works like the open-option items but against the download setting, so the two
            // groups are checked independently.
            setChecked(option == settings.getDownloadSnapshotOption());
        }
    }
}
