/*
 * Collects anonymous usage statistics into a UsageReport, keeps it as JSON in the statistics
 * directory, and posts it over HTTP while the send-statistics preference is on. Callers do two
 * kinds of work: they register Swing components under names in a shared ComponentProperty, and
 * they record counters, maximums, string properties and action runs. Action runs go into a
 * per-build BuildUsage bucket held inside the report. The constructor only wires fields and
 * registrations; a subclass must call init(), which loads the saved report, records platform info
 * and starts an hourly send loop on one scheduler thread.
 */
package com.alvero.statistics;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.settings.ProfilerContext;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.support.JsonConfig;
import com.alvero.support.SiteLinks;
import com.alvero.support.SystemProperties;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.disposal.Disposable2;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ag.log.Logger2;
import com.alvero.support.http.HttpRequest;
import com.alvero.support.net.ServerAddress;
import com.alvero.ui.ComponentProperty;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.statistics.TimeLabels;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

public abstract class ActionDispatcher implements Disposable2, Saveable {
    @NotNull
    protected static final ComponentProperty<String> componentNames = new ComponentProperty<>();

    /**
     * Persisted under send-statistics with a default of false, and checked at the start of every
     * send.
     */
    @NotNull
    protected final BooleanPreference statisticsThread;
    @NotNull
    protected UsageReport data = new UsageReport();
    /**
     * Always the build entry inside data, and replaced whenever data is replaced, so recordings
     * land in the report that is saved and sent.
     */
    @NotNull
    public BuildUsage bucket;

    @NotNull
    private final File statisticsDir;
    @NotNull
    private final ProfilerContext environment;
    /**
     * A single thread, so the hourly send and one submitted by setSendEnabled run one after
     * another, never at once.
     */
    @NotNull
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, DaemonThreadFactory.INSTANCE);

    @Nullable
    public static ActionDispatcher instance;

    @NotNull
    public static ActionDispatcher getInstance() {
        return Preconditions2.requireNonNull(instance);
    }

    public ActionDispatcher(@NotNull File statisticsDir, @NotNull SaveManager saveManager, @NotNull DisposableContainer applicationDisposer, @NotNull PreferenceStore registry, @NotNull ProfilerContext environment) {

        this.statisticsDir = statisticsDir;
        this.statisticsThread = new BooleanPreference(registry, "send-statistics", false);
        // Taken from the still-empty initial report; loadData replaces it once the saved report
        // has been read.
        this.bucket = getCurrentBucket();
        this.environment = environment;

        saveManager.register(this);
        applicationDisposer.register(this);
    }

    @NotNull
    private File getStatisticsFile() {
        return new File(statisticsDir, "statistics-2026.3.json");
    }

    /**
     * Calling this again would start a second send loop, because every call schedules one.
     */
    protected void init() {
        loadData();
        int processors;
        try {
            processors = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
        } catch (Throwable ignored) {
            // -1 marks an unknown processor count in the platform info.
            processors = -1;
        }
        long memory = Natives.getSystemPhysicalMemorySize();
        // Divides twice by 1024, so 17179869184 becomes 16384; a zero or negative size is reported
        // as -1.
        int memoryInMb = memory > 0 ? (int) (memory / 1024 / 1024) : -1;
        addTiming(new PlatformInfo(TimeLabels.naIfNull(SystemProperties.OS_NAME.value()), TimeLabels.naIfNull(SystemProperties.OS_ARCH.value()), processors, memoryInMb));
        // The first send runs immediately, then one hour after each previous send finishes.
        scheduler.scheduleWithFixedDelay(this::sendUsage, 0, 1, TimeUnit.HOURS);
        Logger2.info("Statistics loop has been started");
    }

    private void loadData() {
        try {
            String text = FileUtils.readTextIfExists(getStatisticsFile());
            UsageReport inst = JsonConfig.COMPACT_GSON.fromJson(text, UsageReport.class);
            // A null parse result falls back to a fresh report; any read or parse error is logged
            // and leaves the current data in place.
            data = (inst != null) ? inst : new UsageReport();
        } catch (Throwable t) {
            Logger2.error(t);
        }
        // Must follow the data swap: the old bucket belongs to the discarded report, and counts
        // recorded into it would never be saved or sent.
        bucket = getCurrentBucket();
    }

    @Override
    public void save() {
        // Writes the same pretty JSON that sendUsage posts.
        FileIo.tryWriteFile(getStatisticsFile(), serializeData());
    }

    @Override
    public void dispose() {
        // Interrupts a send in progress and drops any queued send.
        scheduler.shutdownNow();
        Logger2.info("Statistics loop has been stopped");
    }

    @NotNull
    private String serializeData() {
        return JsonConfig.PRETTY_GSON.toJson(data);
    }

    public final boolean isSendEnabled() {
        return statisticsThread.getValue();
    }

    public final void setSendEnabled(boolean value) {
        statisticsThread.setValue(value);
        // send right away instead of waiting for the next scheduled run
        scheduler.submit(this::sendUsage);
    }

    private void sendUsage() {
        if (!isSendEnabled()) {
            return;
        }
        try {
            ServerAddress site = SiteLinks.toSiteLink("/m/uistat");
            HttpRequest connection = new HttpRequest(site);
            connection.setTimeout(10000);
            connection.setTrustAllCertificates(environment.isTrustAllSslCertificates());
            // Failures are ignored and data is not cleared, so each post carries the full
            // accumulated report.
            // Serialized on the event thread, where the counters and buckets are updated.
            String[] body = new String[1];
            // Blocks this scheduler thread until the event thread has produced the JSON; the
            // one-element array lets the lambda hand back its result.
            javax.swing.SwingUtilities.invokeAndWait(() -> body[0] = serializeData());
            connection.setBody(body[0]).post();
        } catch (Throwable ignored) {
        }
    }

    @NotNull
    public static <T extends JComponent> T registerComponent(@NotNull T component, @NotNull String name) {
        // Every register, install and wrap variant ends here; when no name or class is given, the
        // component's runtime class name is used.
        componentNames.put(component, name);
        return component;
    }

    @NotNull
    public static <T extends JComponent> T registerComponentClass(@NotNull T component, @NotNull Class<?> type) {
        return registerComponent(component, type.getName());
    }

    @NotNull
    public static <T extends JComponent> T registerComponentType(@NotNull T component) {
        return registerComponentClass(component, component.getClass());
    }

    @NotNull
    public static <T extends JComponent> T register(@NotNull T component) {
        return registerComponentType(component);
    }

    @NotNull
    public static <T extends JComponent> T register(@NotNull T component, @NotNull Class<?> type) {
        return registerComponentClass(component, type);
    }

    @NotNull
    public static <T extends JComponent> T install(@NotNull T component) {
        return registerComponentType(component);
    }

    @NotNull
    public static <T extends JComponent> T wrap(@NotNull T component) {
        return registerComponentType(component);
    }

    @NotNull
    public static <T extends JComponent> T wrap(@NotNull T component, @NotNull Class<?> type) {
        return registerComponentClass(component, type);
    }

    public final void incrementCount(@NotNull String type, @NotNull String name) {
        // Counters are grouped by type, then name; a first hit stores 1 and each later hit adds
        // one, so three calls give 3.
        Map<String, Long> bucketType = data.counters.computeIfAbsent(type, k -> new HashMap<>());
        Long c = bucketType.get(name);
        if (c == null) {
            bucketType.put(name, 1L);
        } else {
            bucketType.put(name, c + 1);
        }
    }

    /**
     * report, recordUsage and track are plain aliases of incrementCount.
     */
    public final void report(@NotNull String type, @NotNull String name) {
        incrementCount(type, name);
    }

    public final void recordUsage(@NotNull String type, @NotNull String name) {
        incrementCount(type, name);
    }

    public final void track(@NotNull String type, @NotNull String name) {
        incrementCount(type, name);
    }

    public final void recordMaxValue(@NotNull String type, @NotNull String name, long value) {
        // Uses the same counters map as incrementCount, but keeps the largest value seen: 5 then 3
        // stays 5, and a later 8 gives 8.
        Map<String, Long> bucketType = data.counters.computeIfAbsent(type, k -> new HashMap<>());
        Long c = bucketType.get(name);
        if (c == null) {
            bucketType.put(name, value);
        } else {
            bucketType.put(name, Math.max(c, value));
        }
    }

    public final void setProperty(@NotNull String name, @Nullable String value) {
        Map<String, String> bucket = data.properties;
        // A null value removes the property instead of storing null.
        if (value != null) {
            bucket.put(name, value);
        } else {
            bucket.remove(name);
        }
    }

    public final void recordEvent(@NotNull AppAction action) {
        // Disabled actions are not counted; an enabled run is counted under the action's runtime
        // class name in the current build bucket.
        if (!action.enabled) {
            return;
        }
        Class<? extends AppAction> clazz = action.getClass();
        logEventName(clazz);
    }

    /** Names under which the actions and menu items report that they run. */
    public final void dispatch(@NotNull AppAction action) {
        recordEvent(action);
    }

    /**
     * Another alias of recordEvent.
     */
    public final void onAction(@NotNull AppAction action) {
        recordEvent(action);
    }

    /**
     * The same count for the menu and toolbar actions of the ak views.
     */
    public final void recordEvent(@NotNull com.alvero.ak.action.MenuAction action) {
        if (!action.enabled) {
            return;
        }
        bucket.recordAction(action.getClass().getName());
    }

    public final void removeTiming(@NotNull PlatformInfo event) {
        data.addSnapshotPlatform(event);
    }

    public final void addTiming(@NotNull PlatformInfo event) {
        // Replaces the report's UI platform; init calls it with the detected OS, architecture,
        // processor count and memory.
        data.setUiPlatform(event);
    }

    private void logEventName(@NotNull Class<? extends AppAction> clazz) {
        bucket.recordAction(clazz.getName());
    }

    @NotNull
    private BuildUsage getCurrentBucket() {
        // Reuses the entry already loaded under this build key, so counts keep accumulating across
        // restarts of the same build.
        return data.builds.computeIfAbsent("2026.3", e -> new BuildUsage());
    }
}
