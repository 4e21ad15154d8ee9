/*
 * Holds and manages the process's current license. Construction reads license configurations from
 * a fixed pair of files in the config directory, or from one file named by a system property. It
 * also registers disposal and starts a once-a-minute background check. selectLicense allocates
 * every valid configuration, keeps one and releases the rest. setLicense installs a license,
 * releases the previous owner's license, writes it back to disk and calls the onLicenseChanged
 * hook. Subclasses implement doAcquire, which checkLicense calls when no license is current;
 * currentLicense is also read from the scheduler thread.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.di.Disposer;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.support.Stopwatch;
import com.alvero.support.SystemProperties;
import com.alvero.executor.DaemonThreadFactory;
import com.alvero.util2.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseCheckBase {
  @NotNull private final File configDir;
  @NotNull protected final LicenseStore licenseService;
  /**
   * Read by sendAlive on the scheduler thread as well as by callers; each reader copies it into a
   * local before testing it.
   */
  @Nullable protected License currentLicense;
  @NotNull private List<LicenseConfig> licenses = List.of();
  /**
   * Set to true only when allocate builds a license from stored details; nothing shown here resets
   * it.
   */
  protected boolean allocatedFromConfig;
  @NotNull private final ArrayList<LicenseListener> listeners = new ArrayList<>();
  /**
   * One daemon thread, so the periodic check never keeps the JVM alive on its own.
   */
  @NotNull private final ScheduledExecutorService aliveScheduler =
      new ScheduledThreadPoolExecutor(1, DaemonThreadFactory.instance);
  /**
   * Key of the last configuration that failed in selectLicense, or null if none failed in the
   * latest call.
   */
  @Nullable private LicenseSpec lastLicenseInfo;

  /**
   * Configurations are loaded before the notifier starts, and the notifier's first run comes one
   * minute later.
   */
  public LicenseCheckBase(
      @NotNull File configDir, @NotNull Disposer disposer, @NotNull LicenseStore licenseService) {
    this.configDir = configDir;
    this.licenseService = licenseService;
    disposer.register(this::dispose);
    loadLicenses();
    startAliveNotifier();
  }

  /**
   * Shutting the scheduler down first stops further periodic runs; a locked license is left
   * unreleased.
   */
  private void dispose() {
    stopAliveNotifier();
    var license = currentLicense;
    if (license != null && !license.isLocked()) {
      releaseLicense(license);
    }
  }

  @Nullable
  public final License getCurrentLicense() {
    return currentLicense;
  }

  @NotNull
  public final License requireCurrentLicense() {
    var result = currentLicense;
    if (result == null) {
      Checks.assertionFailed();
    }
    return result;
  }

  /**
   * Owners are compared with Objects.equals, so replacing owner A's license with another of owner
   * A releases nothing, and null to null counts as the same owner.
   */
  public final void setLicense(@Nullable License license) {
    var oldLicense = getCurrentLicense();
    var sameOwner =
        Objects.equals(
            oldLicense != null ? oldLicense.getOwner() : null,
            license != null ? license.getOwner() : null);
    if (!sameOwner) {
      releaseLicense(oldLicense);
    }
    if (license != null) {
      currentLicense = license;
      Natives.satacdcm(license.getOwner());
    } else {
      currentLicense = null;
    }
    // saveLicense ignores null, so clearing the license leaves the stored file unchanged.
    saveLicense(license);
    onLicenseChanged(oldLicense, license);
  }

  protected void onLicenseChanged(@Nullable License oldLicense, @Nullable License newLicense) {}

  /**
   * Completes true at once when a license is current; otherwise completing the future is left to
   * doAcquire.
   */
  public final Future<Boolean> checkLicense() {
    var result = new CompletableFuture<Boolean>();
    if (currentLicense != null) {
      result.complete(true);
    } else {
      doAcquire(result);
    }
    return result;
  }

  protected abstract void doAcquire(@NotNull CompletableFuture<Boolean> result);

  @Nullable
  public LicenseSpec getLastLicenseInfo() {
    return lastLicenseInfo;
  }

  @NotNull
  @SneakyThrows
  public License selectLicense() {
    lastLicenseInfo = null;
    LicenseException lastException = null;
    var licenses = new ArrayList<License>();
    var configs = getLicenses();
    if (configs.isEmpty()) {
      throw new NoLicenseException();
    }
    for (var config : configs) {
      try {
        if (!config.isValid()) {
          throw new InvalidKeyFormatException();
        }
        var license = allocate(config);
        licenses.add(license);
      } catch (LicenseException e) {
        lastLicenseInfo = config.getKey();
        lastException = e;
      }
    }
    if (licenses.isEmpty()) {
      throw lastException != null ? lastException : new NoLicenseException();
    }
    var chooseLicense = chooseLicense(licenses);
    // Removing the chosen license (by equals) leaves only the extra allocations, which are then
    // released.
    licenses.remove(chooseLicense);
    licenses.forEach(this::releaseLicense);
    return chooseLicense;
  }

  /**
   * Returns the store's isStillActive answer and notifies listeners with the license; a null
   * license returns false with no notification or log.
   */
  private boolean releaseLicense(@Nullable License license) {
    if (license == null) {
      return false;
    }
    var timer = new Stopwatch();
    var activationSignatureValid = licenseService.isStillActive(license);
    notifyListeners(license);
    Log.info("License released; time=" + timer + "; release=" + activationSignatureValid);
    return activationSignatureValid;
  }

  /**
   * Licenses whose features contain "supadv" form the candidate group when any exist; otherwise
   * every license does, and preferNonExpired picks within that group.
   */
  @NotNull
  private License chooseLicense(@NotNull List<License> licenses) {
    // Licenses with the "supadv" feature take precedence
    var supAdvList =
        licenses.stream()
            .filter(lic -> lic.features.contains("supadv"))
            .collect(Collectors.toList());
    if (!supAdvList.isEmpty()) {
      var newest = preferNonExpired(supAdvList);
      if (newest != null) {
        return newest;
      }
    } else {
      var newest = preferNonExpired(licenses);
      if (newest != null) {
        return newest;
      }
    }
    //noinspection ConstantConditions
    return null;
  }

  @NotNull
  private static License preferNonExpired(@NotNull List<License> licenses) {
    var nonExpiredList =
        licenses.stream().filter(lic -> !lic.hasValidExpiry()).collect(Collectors.toList());
    if (!nonExpiredList.isEmpty()) {
      var newest = pickNewest(nonExpiredList);
      if (newest != null) {
        return newest;
      }
    } else {
      var newest = pickNewest(licenses);
      if (newest != null) {
        return newest;
      }
    }
    //noinspection ConstantConditions
    return null;
  }

  @NotNull
  private static License pickNewest(@NotNull List<License> nonExpiredList) {
    nonExpiredList.sort(Comparator.comparing(LicenseInfo::getExpiry));
    var result = nonExpiredList.get(nonExpiredList.size() - 1);
    return result;
  }

  @NotNull
  @SneakyThrows
  private License allocate(@NotNull LicenseConfig config) {
    if (!config.isValid()) Checks.assertionFailed();
    var licenseKey = config.getKey();
    var licenseDetails = config.getDetails();

    if (licenseDetails != null) {
      var token = LicenseIO.parseToken(licenseDetails.getText(), true);
      var result = new License(licenseKey, licenseDetails, token);
      // Listeners are notified before the check below, so a license rejected there has still been
      // announced.
      result.notifyListeners();
      if (result.isLocked() && result.hasShlsFlag() && licenseKey.getServerUrl() == null) {
        throw new InvalidKeyFormatException();
      }
      allocatedFromConfig = true;
      return result;
    } else {
      var timer = new Stopwatch();
      License result = licenseService.activate(licenseKey);
      Log.info("License allocated; time=" + timer);
      result.notifyListeners();
      return result;
    }
  }

  @NotNull
  public List<? extends LicenseConfig> getLicenses() {
    //noinspection ConstantConditions
    return licenses;
  }

  public final void setLicenses(@NotNull List<LicenseConfig> licenses) {
    this.licenses = licenses;
  }

  /**
   * Both file names resolve inside configDir; the flag picks the evaluation file or the regular
   * license file.
   */
  @NotNull
  private File licenseFile(boolean eval) {
    return new File(
        configDir, eval ? "am-eval-yjp_2024_9.txt" : LicenseConstants.licenseFileName);
  }

  /**
   * A non-empty yk.licenseConfPath property means only that file is read. Otherwise the evaluation
   * file is read before the regular one, so its configuration comes first in the list. Any file
   * for which read returns null is skipped.
   */
  private void loadLicenses() {
    var result = new ArrayList<LicenseConfig>();
    var overriddenLicenseConfPath = SystemProperties.getString("yk.licenseConfPath");
    if (!StringUtils.isEmpty(overriddenLicenseConfPath)) {
      var config = LicenseConfig.read(new File(overriddenLicenseConfPath));
      if (config != null) {
        result.add(config);
      }
    } else {
      //noinspection ConstantConditions
      for (var eval : new boolean[] {true, false}) {
        var config = LicenseConfig.read(licenseFile(eval));
        if (config != null) result.add(config);
      }
    }
    setLicenses(result);
  }

  /**
   * Writing is skipped for a null license or when yk.doNotTouchLicenseConf is true. Licenses with
   * the "evaluation" feature go to the evaluation file unless the path property overrides it.
   */
  protected void saveLicense(@Nullable License license) {
    if (license == null) {
      return;
    }
    if (SystemProperties.getBoolean("yk.doNotTouchLicenseConf", false)) {
      return;
    }
    var filePath = SystemProperties.getString("yk.licenseConfPath");
    File licenseFile;
    if (!StringUtils.isEmpty(filePath)) {
      licenseFile = new File(filePath);
    } else {
      licenseFile = licenseFile(license.features.contains("evaluation"));
    }
    LicenseIO.writeLicenseFile(licenseFile, license);
  }

  /**
   * Only floating licenses are refreshed: the token is re-activated unchecked and installed
   * through setLicense, which persists it and fires the hook.
   */
  public final boolean refreshLicense() {
    var license = currentLicense;
    if (license != null && license.isFloating()) {
      setLicense(licenseService.activateUnchecked(license.getToken()));
      return true;
    }
    return false;
  }

  /**
   * With no current license releaseLicense returns false, so the unlock step is never reached; the
   * same owner is kept, so setLicense releases nothing again.
   */
  public final boolean releaseCurrent() {
    var license = currentLicense;
    var success = releaseLicense(license);
    if (success) {
      license.setLocked(false);
      setLicense(license);
    }
    return success;
  }

  /**
   * A listener already present is reported through Checks.assertionFailed.
   */
  public final void addListener(@NotNull LicenseListener listener) {
    if (listeners.contains(listener)) {
      Checks.assertionFailed();
    }
    listeners.add(listener);
  }

  public final void removeListener(@NotNull LicenseListener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners(@NotNull License license) {
    listeners.forEach(it -> it.onLicenseChanged(license));
  }

  private void startAliveNotifier() {
    aliveScheduler.scheduleAtFixedRate(this::sendAlive, 1, 1, TimeUnit.MINUTES);
    Log.info("Alive notifier has been started");
  }

  private void stopAliveNotifier() {
    aliveScheduler.shutdown();
    Log.info("Alive notifier has been stopped");
  }

  /**
   * Only floating, unlocked licenses are verified; an exception thrown here would cancel later
   * runs, as scheduleAtFixedRate does for any failing task.
   */
  private void sendAlive() {
    var license = currentLicense;
    if (license == null) {
      return;
    }
    var notLocked = !license.isLocked();
    if (license.isFloating() && notLocked) {
      licenseService.verifyActivation(license);
    }
  }
}
