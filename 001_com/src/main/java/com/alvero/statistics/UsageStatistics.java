/*
 * Collects anonymous usage data (counters, properties, per-session class names and system
 * snapshots), keeps it in a JSON file per application version, and sends it in the background once
 * enabled. The constructor only wires up fields and registers the object for saving and disposal,
 * and `init()` must be called after it to load the file, record a system snapshot and start the
 * hourly send loop. The data is updated through `data` and `session`, which `sendStatistics`
 * serializes on the event thread. `dispose()` stops the send thread.
 */
package com.alvero.statistics;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.support.FileUtils;
import com.alvero.util2.IoUtils;
import com.alvero.util2.DevMode;
import com.alvero.util2.SiteUrls;
import com.alvero.util2.Checks;
import com.alvero.util2.VersionHolder;
import com.alvero.util2.http.HttpRequest;
import com.alvero.util2.net.SitePage;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;
import com.alvero.di.SaveManager;
import com.alvero.di.Disposer;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UsageStatistics implements com.alvero.di.Savable, com.alvero.di.Disposable2 {

  /**
   * Maps components to the names under which the subclass totals their on-screen time; filled by
   * the `withName` helpers.
   */
  @NotNull
  protected static final com.alvero.ui.InternPool<String> componentNames = new com.alvero.ui.InternPool<>();

  @Nullable public static UsageStatistics instance;

  @NotNull
  protected final ConfigFlag sendStatisticsSetting;

  /**
   * Starts empty and is replaced by `loadData` when the saved file can be read.
   */
  @NotNull protected Accumulator data = new Accumulator();
  /**
   * Points into `data.sessions`, so it must be fetched again whenever `data` is replaced.
   */
  @NotNull public SessionStats session;

  @NotNull private final File statisticsDir;
  @NotNull private final com.alvero.app.AppContext contextInfo;
  /**
   * One daemon thread, so sends never overlap and do not keep the JVM alive.
   */
  @NotNull private final ScheduledThreadPoolExecutor scheduler;

  public UsageStatistics(
    @NotNull File statisticsDir,
    @NotNull SaveManager saveManager,
    @NotNull Disposer disposer,
    @NotNull PreferenceStore pstore,
    @NotNull com.alvero.app.AppContext contextInfo
  ) {
    this.scheduler = new ScheduledThreadPoolExecutor(1, com.alvero.util2.concurrent.ThreadFactories.DAEMON);
    this.statisticsDir = statisticsDir;
    this.sendStatisticsSetting = new ConfigFlag(pstore, "send-statistics", false);
    // This session belongs to the empty `Accumulator`; `loadData` fetches it again from the loaded
    // data.
    this.session = getCurrentSession();
    this.contextInfo = contextInfo;
    saveManager.register(this);
    disposer.register(this);
  }

  @NotNull
  private File getStatisticsFile()  {
    // A version string of "1.2" gives "statistics-1.2.json", so each version keeps its own
    // counters.
    return new File(statisticsDir, "statistics-" + com.alvero.util2.VersionHolder.getVersion().getVersionString() + ".json");
  }

  protected void init() {
    loadData();
    // -1 stands for unknown when the management bean is missing or throws.
    int cores = -1;
    try {
      OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
      if (osBean != null) {
        cores = osBean.getAvailableProcessors();
      }
    } catch (Throwable ignore) {/*ignore*/}
    long hostMemory = com.alvero.Natives.getSystemPhysicalMemorySize();
    recordSnapshot(new SystemSnapshot(
      ValueFormatter2.format(com.alvero.util2.SystemProperties.OS_NAME.value()),
      ValueFormatter2.format(com.alvero.util2.SystemProperties.OS_VERSION.value()),
      cores,
      hostMemory > 0 ? (int) (hostMemory / 1024 / 1024) : -1L
    ));
    // The first send runs at once, and each later one starts an hour after the previous one ends.
    scheduler.scheduleWithFixedDelay(this::sendStatistics, 0, 1, TimeUnit.HOURS);
    Log.info("Statistics loop has been started");
  }

  private void loadData() {
    try {
      String s = FileUtils.readText(getStatisticsFile());
      Accumulator deserializedData = JsonSupport.gson.fromJson(s, Accumulator.class);
      this.data = deserializedData != null ? deserializedData : new Accumulator();
    } catch (Throwable e) {
      Log.error(e);
    }
    // Re-binds `session` to the loaded data, or the session counts would be lost on the next save.
    this.session = getCurrentSession();
  }

  @Override
  public void save() {
    IoUtils.tryWriteText(getStatisticsFile(), toJson());
  }

  public static @NotNull UsageStatistics getInstance() {
    UsageStatistics result = instance;
    // A null instance triggers the initialization check first, and if the instance is still null
    // an IllegalStateException follows.
    if (result == null) Checks.ensureInitialized();
    //noinspection ConstantConditions
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public void dispose() {
    // Interrupts a send that is running and drops any queued `setEnabled` sends.
    scheduler.shutdownNow();
    Log.info("Statistics loop has been stopped");
  }

  private @NotNull String toJson() {
    String string = JsonSupport.prettyGson.toJson(this.data);
    //noinspection ConstantConditions
    if (string == null) throw new IllegalStateException("Method must not return null");
    return string;
  }

  public final boolean isEnabled() {
    return this.sendStatisticsSetting.get();
  }

  public final void setEnabled(boolean enable) {
    this.sendStatisticsSetting.set(enable);
    // Sends at once after the setting changes; when disabled, `sendStatistics` returns without
    // sending.
    this.scheduler.submit(this::sendStatistics);
  }

  private void sendStatistics() {
    // Nothing is sent in developer mode, even when the user agreed.
    if (!isEnabled() || DevMode.isDevMode()) return;
    try {
      SitePage page = SiteUrls.getPage("/m/uistat");
      HttpRequest request = new HttpRequest(page);
      request.setTimeout(10_000);
      request.setSiteId(this.contextInfo.getAppId());
      // The data is serialized on the event thread, where the counters and sessions are updated.
      String[] body = new String[1];
      // Blocks the scheduler thread until the event thread has built the JSON, so it sees a
      // consistent state.
      SwingUtilities.invokeAndWait(() -> body[0] = toJson());
      request.setBody(body[0]).send();
    } catch (Throwable e) {
      // sending is best effort
    }
  }

  /**
   * Returns the same component so it can be named inside a construction expression.
   */
  public static @NotNull <T extends JComponent> T withName(@NotNull T c, @NotNull String name) {
    componentNames.put(c, name);
    //noinspection ConstantConditions
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  public static @NotNull <T extends JComponent> T withClassName(@NotNull T c, @NotNull Class<?> cls) {
    // Uses the fully qualified class name as the component name.
    @SuppressWarnings("unchecked") T result = (T) withName(c, cls.getName());
    //noinspection ConstantConditions
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public static @NotNull <T extends JComponent> T withClassName(@NotNull T c) {
    @SuppressWarnings("unchecked") T result = (T) withClassName(c, c.getClass());
    //noinspection ConstantConditions
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Increments <i>count</i> property of arbitrary object by specified property.
   * @param type arbitrary entity name
   * @param key property key
   */
  public final void incrementCount(@NotNull String type, @NotNull String key) {
    // Counters are grouped by type and then key, and the first call stores 1.
    HashMap<String, Long> map = this.data.counters.computeIfAbsent(type, s -> new HashMap<>());
    Long value = map.get(key);
    if (value == null) {
      map.put(key, 1L);
    } else {
      map.put(key, value + 1L);
    }
  }

  /**
   * Shares the counters map with `incrementCount`, so using the same type and key for both mixes
   * counts and maximums.
   */
  public final void recordMaxValue(@NotNull String type, @NotNull String key, long value) {
    HashMap<String, Long> map = this.data.counters.computeIfAbsent(type, s -> new HashMap<>());
    Long currentMax = map.get(key);
    if (currentMax == null) {
      map.put(key, value);
    } else {
      map.put(key, Math.max(currentMax, value));
    }
  }

  public final void setProperty(@NotNull String key, @Nullable String value) {
    HashMap<String, String> map = this.data.properties;
    // A null value removes the property instead of storing null.
    if (value != null) {
      map.put(key, value);
    } else {
      map.remove(key);
    }
  }

  public final void recordEvent(@NotNull MenuAction action) {
    // Disabled actions are not counted.
    if (!action.enabled) return;
    recordUsedType(action.getClass());
  }

  public final void mergeSnapshot(@NotNull SystemSnapshot update) {
    data.merge(update);
  }

  public final void recordSnapshot(@NotNull SystemSnapshot snapshot) {
    data.add(snapshot);
  }

  private void recordUsedType(@NotNull Class<? extends MenuAction> actionType) {
    session.addUsedClass(actionType.getName());
  }

  private @NotNull SessionStats getCurrentSession() {
    // One entry per session key of the running version; a new key starts an empty `SessionStats`.
    SessionStats result =
      this.data.sessions.computeIfAbsent(VersionHolder.getVersion().getSessionKey(), sessionNumber -> new SessionStats());
    //noinspection ConstantConditions
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

}
