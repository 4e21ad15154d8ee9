package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.context.ActionContext;

/**
 * Toggles telemetry on or off, the same way the monitor profiling option does, using the telemetry
 * status and icons.
 */
final class TelemetryOption extends ProfilingMenuAction {
    public TelemetryOption(@NotNull ConfigContext context) {
        super(context);
    }

    @Override
    public void apply(@NotNull ActionContext ctx) {
        // The mode is fixed before runAction, so the lambda sends the toggled value from click
        // time.
        TelemetryMode newMode = (context.getProfilingStatus().isTelemetryEnabled())
            ? TelemetryMode.TELEMETRY_MODE_OFF
            : TelemetryMode.TELEMETRY_MODE_ON;

        runAction(() -> agent.setTelemetryMode(newMode));
    }

    @Override
    public void refresh(@NotNull ActionContext ctx) {
        super.refresh(ctx);

        final ProfilingSettings settings = getSettings();

        if (context.getProfilingStatus().isTelemetryEnabled()) {
            setActionIcon(settings.telemetryOnIcon);
        } else {
            setActionIcon(settings.telemetryOffIcon);
        }
    }

    @NotNull
    public TelemetryItem createTelemetryItem() {
        return new TelemetryItem(context);
    }

    @Override
    @NotNull
    public ActionItem createPopupComponent() {
        return createTelemetryItem();
    }

    static final class TelemetryItem extends ActionItem {
        @NotNull
        private final ActionButton telemetryItem;

        public TelemetryItem(@NotNull ConfigContext context) {
            super(context);

            // The title starts empty and there is no tooltip (null). updateTitle sets the Start or
            // Stop text.
            this.telemetryItem = new ActionButton(getSettings(), "", null, MenuIcons.telemetry);
            add(this.telemetryItem);
        }

        @Override
        protected void updateTitle() {
            // The text names what clicking would do: Stop while telemetry is enabled.
            if (context.getProfilingStatus().isTelemetryEnabled()) {
                telemetryItem.setTitle("Stop telemetry");
            } else {
                telemetryItem.setTitle("Start telemetry");
            }
        }
    }
}
