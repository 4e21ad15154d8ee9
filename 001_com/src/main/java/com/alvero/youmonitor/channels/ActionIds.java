/*
 * Declares three shared typed context keys, one each for a build, a profiling session and an
 * action state, so that components can publish and look up these objects under a common key.
 */
package com.alvero.youmonitor.channels;

import com.alvero.ui.context.DataKey;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.panels.ActionState;

public final class ActionIds
{
    @NotNull public static final DataKey<BuildInfo> buildChannel = new DataKey<>();
    @NotNull public static final DataKey<ProfilingSession> PROFILING_SESSION = new DataKey<>();
    @NotNull public static final DataKey<ActionState> ACTION_STATE = new DataKey<>();
}
