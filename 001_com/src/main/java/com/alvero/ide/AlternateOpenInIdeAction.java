/*
 * Variant of the open-in-IDE action that resolves the same targets but opens the last one rather
 * than the first, and shows that choice in its menu text.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AlternateOpenInIdeAction extends OpenInIdeAction {
    public AlternateOpenInIdeAction(@NotNull AppComponent2 session) {
        super(session);
        setText("Open in IDE (Alternate)");
        setShortDescription("<html>Open selected class, field, method in your IDE.<br>If there are two targets, opens the secondary one.</html>");
        setAcceleratorText("F8");
    }

    @Override
    @NotNull
    protected Target pickTarget(@NotNull ArrayList<Target> targets) {
        // resolveTargets leaves at most two targets, so this picks the secondary one. With a
        // single target it is the same as the primary one.
        return targets.get(targets.size() - 1);
    }

    @Override
    @NotNull
    protected String buildTitle(@NotNull ArrayList<Target> targets) {
        return targets.isEmpty() ? "Open in IDE (Alternate)" : (openInIdeTitle + titleSeparator + pickTarget(targets).getText());
    }
}
