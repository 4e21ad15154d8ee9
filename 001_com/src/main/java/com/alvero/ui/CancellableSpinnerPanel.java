/*
 * Spinner that checks the given AgentClient on every timer tick and stops spinning, which also
 * hides it, once isCancelled reports true; otherwise it repaints as usual.
 */
package com.alvero.ui;

import com.alvero.client.AgentClient;
import com.alvero.annotations.NotNull;

public class CancellableSpinnerPanel extends SpinnerPanel {
    @NotNull private final AgentClient cancelToken;

    public CancellableSpinnerPanel(@NotNull AgentClient cancelToken) {
        this.cancelToken = cancelToken;
    }

    @Override
    protected void onTick() {
        if (cancelToken.isCancelled())
            setSpinning(false);
        else super.onTick();
    }
}
