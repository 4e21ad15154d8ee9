/*
 * Declares three static typed DataKey constants, one each for a Build, a LogSession and a
 * MainView, so code sharing a context can refer to the same key instances.
 */
package com.alvero.youmonitor.p.registry;

import com.alvero.ui.context.DataKey;
import com.alvero.youmonitor.build.MainView;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.LogSession;

import org.jetbrains.annotations.NotNull;

public final class BuildHooks {

    @NotNull
    public static final DataKey<Build> buildEvents = new DataKey<>();

    @NotNull
    public static final DataKey<LogSession> testEvents = new DataKey<>();

    @NotNull
    public static final DataKey<MainView> reportEvents = new DataKey<>();
}
