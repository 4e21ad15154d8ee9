/*
 * Holds the process's current activated license and chooses it from license configs that are
 * loaded when the object is constructed. The configs come from two key files in the given
 * directory, or from the single path in yk.licenseConfPath. allocateLicense activates every
 * config, either offline from its key file or through the ActivationService. It keeps the
 * best-ranked license and returns the others to the server. setLicense swaps the current license,
 * saves it and calls the onLicenseChanged hook. A one-thread scheduler pings the server each
 * minute for a floating, unlocked license; disposal stops it and releases an unlocked license.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Stopwatch;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ag.log.Logger2;

import lombok.SneakyThrows;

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

public abstract class LicenseHolder {
    @NotNull
    private final File directory;
    @NotNull
    protected final ActivationService licenseServer;
    /**
     * Null until setLicense is called; it is also read from the scheduler thread by sendAlive, and
     * by checkLicense to decide whether the subclass must be asked.
     */
    @Nullable
    protected ActivatedLicense currentLicense;
    /**
     * Replaced as a whole by setSources; the constructor fills it through loadSources.
     */
    @NotNull
    private List<LicenseConfig> sources = List.of();

    /**
     * This flag is true when
     * {@link ActivatedLicense} has been got from local file.
     */
    protected boolean fileLicensed;
    @NotNull
    private final ArrayList<LicenseListener> listeners = new ArrayList<>();
    /**
     * A single-thread scheduler that runs sendAlive; dispose shuts it down and nothing restarts
     * it.
     */
    @NotNull
    private final ScheduledExecutorService aliveScheduler = new ScheduledThreadPoolExecutor(1, DaemonThreadFactory.INSTANCE);
    /**
     * Signature of the last source that failed during the latest allocateLicense call; each call
     * resets it first.
     */
    @Nullable
    private LicenseKey failedRequest;

    /**
     * directory must be assigned before loadSources, because getLicenseFile builds paths from it.
     * The pinger starts as soon as construction ends, before any license is set.
     */
    public LicenseHolder(@NotNull File licenseDirectory, @NotNull DisposableContainer disposables, @NotNull ActivationService service) {
        directory = licenseDirectory;
        licenseServer = service;
        disposables.register(this::dispose);
        loadSources();
        startAliveNotifier();
    }

    /**
     * Stops the pings before the license is released, so sendAlive does not report a license that
     * is being returned; a locked license is kept.
     */
    private void dispose() {
        stopAliveNotifier();
        var license = currentLicense;
        if (license != null && !license.isLocked()) {
            releaseLicense(license);
        }
    }

    // Data

    @Nullable
    public final ActivatedLicense getLicense() {
        return currentLicense;
    }

    @Nullable
    public final ActivatedLicense getActivatedLicense() {
        return getLicense();
    }

    @NotNull
    public final ActivatedLicense requireLicense() {
        return Preconditions2.requireNonNull(currentLicense);
    }

    @NotNull
    public final ActivatedLicense getActiveLicense() {
        return requireLicense();
    }

    /** The license whose support period the broker checks (LicenseUtil.throwIfExpired); there must be one. */
    @NotNull
    public final ActivatedLicense getSupportStatus() {
        return requireLicense();
    }

    /**
     * The old license is released only when the licensee changes. Example: when old is null,
     * oldLicensee is null, so a new license differs and releaseLicense(null) just returns false.
     * Saving and the hook run even for a null license; saveLicense ignores null.
     */
    public final void setLicense(@Nullable ActivatedLicense license) {
        var old = getLicense();
        var oldLicensee = old != null ? old.getLicensee() : null;
        var licensee = license != null ? license.getLicensee() : null;
        if (!Objects.equals(oldLicensee, licensee)) {
            releaseLicense(old);
        }
        currentLicense = license;
        saveLicense(license);
        onLicenseChanged(old, license);
    }

    /**
     * Called after the field and the saved file are updated; it does nothing by default.
     */
    protected void onLicenseChanged(@Nullable ActivatedLicense oldLicense, @Nullable ActivatedLicense newLicense) {
    }

    // Requests

    public final Future<Boolean> checkLicense() {
        // Completes at once with true when a license is held; otherwise callers see a result only
        // when the subclass completes the future.
        var future = new CompletableFuture<Boolean>();
        if (currentLicense != null) {
            future.complete(true);
        } else {
            requestLicense(future);
        }
        return future;
    }

    protected abstract void requestLicense(@NotNull CompletableFuture<Boolean> future);

    @Nullable
    public LicenseKey getFailedRequest() {
        return failedRequest;
    }

    // Validation

    /**
     * Allocates the most appropriate {@link ActivatedLicense} from all {@link #getSources()}.
     *
     * <p>Tries all sources, then chooses the most appropriate active license:</p>
     * <ol>
     * <li>Licenses with advanced support first</li>
     * <li>Paid before evaluation</li>
     * <li>Latest expiry</li>
     * </ol>
     * <p>All other licenses are automatically returned to the server.</p>
     *
     * @return active license.
     * @throws NoLicenseException if there are no sources.
     * @throws LicenseException2  the last failure if no license has been allocated.
     *
     * @see #checkLicense
     */
    @SneakyThrows
    @NotNull
    public ActivatedLicense allocateLicense() throws LicenseException2 {
        // Reset here so that a successful call leaves no failure from an earlier call.
        failedRequest = null;
        LicenseException2 failException = null;
        var licenses = new ArrayList<ActivatedLicense>();
        var sources = getSources();
        if (sources.isEmpty()) {
            throw new NoLicenseException();
        }
        // Every source is tried, even after one succeeds. When several fail, only the last
        // failure's signature and exception are kept.
        for (var source : sources) {
            try {
                if (!source.verify()) {
                    throw new InvalidKeyFormatException();
                }
                licenses.add(allocateFrom(source));
            } catch (LicenseException2 e) {
                failedRequest = source.getSignature();
                failException = e;
            }
        }
        if (licenses.isEmpty()) {
            // No source produced a license, so the most recent recorded failure is rethrown.
            throw failException != null ? failException : new NoLicenseException();
        }
        // Choose the most appropriate license.
        var allocated = chooseLicense(licenses);
        // The chosen license is removed before the rest are released, so it stays active.
        licenses.remove(allocated);
        // Release unused licenses.
        licenses.forEach(this::releaseLicense);
        return allocated;
    }

    /**
     * Returns license to server.
     *
     * @return true if license was released.
     */
    private boolean releaseLicense(@Nullable ActivatedLicense license) {
        if (license == null) {
            return false;
        }
        var sw = new Stopwatch();
        var released = licenseServer.isLicenseValid(license);
        // Listeners are notified whatever value the server call returned.
        notifyReleased(license);
        Logger2.info("License released; time=" + sw + "; release=" + released);
        return released;
    }

    /**
     * Chooses the most appropriate license.
     *
     * @param licenses active licenses.
     * @return result of {@link #choosePaid}, preferring licenses with advanced support; throws exception if not found.
     */
    @NotNull
    private ActivatedLicense chooseLicense(@NotNull List<ActivatedLicense> licenses) {
        // Example: A has supadv but is temporary, and B is paid without supadv; only A is
        // considered, so A wins even though it is temporary.
        var advancedPaid = licenses
                .stream()
                .filter(e -> e.features.contains("supadv"))
                .collect(Collectors.toList());
        if (!advancedPaid.isEmpty()) {
            var found = choosePaid(advancedPaid);
            if (found != null) {
                return found;
            }
        } else {
            var result = choosePaid(licenses);
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Choose a paid license at first.
     *
     * @param licenses active licenses.
     * @return paid license of error.
     */
    @NotNull
    private static ActivatedLicense choosePaid(@NotNull List<ActivatedLicense> licenses) {
        // Non-temporary licenses are preferred; the newest temporary one is taken only when every
        // license is temporary.
        var paid = licenses
                .stream()
                .filter(e -> !e.isTemporary())
                .collect(Collectors.toList());
        if (!paid.isEmpty()) {
            var result = chooseNewest(paid);
            if (result != null) {
                return result;
            }
        } else {
            var result = chooseNewest(licenses);
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException();
    }

    @NotNull
    private static ActivatedLicense chooseNewest(@NotNull List<ActivatedLicense> licenses) {
        // Sorts the passed list in place by ascending effective expiry, so the last element
        // expires latest; for expiries in 3 and 10 days, the 10-day license is chosen. Callers
        // only ever pass non-empty lists.
        licenses.sort(Comparator.comparing(LicenseInfo::getEffectiveExpiry));
        var result = licenses.get(licenses.size() - 1);
        if (result == null) {
            throw new IllegalStateException();
        }
        return result;
    }

    /**
     * Activates a license from the config: from its key file if present, otherwise via the license server.
     *
     * @return activated license.
     */
    @SneakyThrows
    @NotNull
    private ActivatedLicense allocateFrom(@NotNull LicenseConfig config) {
        // allocateLicense already checked verify(); this repeats it as a precondition for any
        // other caller.
        Preconditions2.require(config.verify());
        var key = config.getSignature();
        var file = config.getKeyFile();
        // With a key file, the license is built and validated offline, with no server call. A
        // license that is locked and isShls but whose key has no server URL is rejected.
        if (file != null) {
            var service = LicenseUtil.decodeLicenseKey(file.getSerial());
            var license = new ActivatedLicense(key, file, service);
            license.validate();
            if (license.isLocked() && license.isShls() && key.getServerUrl() == null) {
                throw new InvalidKeyFormatException();
            }
            fileLicensed = true;
            return license;
        }
        // Without a key file, the server activates the key, and the result is validated the same
        // way.
        var sw = new Stopwatch();
        var license = licenseServer.activate(key);
        Logger2.info("License allocated; time=" + sw);
        license.validate();
        return license;
    }

    // Sources

    @NotNull
    public List<? extends LicenseConfig> getSources() {
        return sources;
    }

    public final void setSources(@NotNull List<LicenseConfig> keys) {
        this.sources = keys;
    }

    @NotNull
    private File getLicenseFile(boolean eval) {
        // The flag chooses between the evaluation file and the default file in the same directory.
        return new File(directory, eval ? "am-eval-yjp_2026_3.txt" : LicenseConstants.DEFAULT_FILE_NAME);
    }

    private void loadSources() {
        var sources = new ArrayList<LicenseConfig>();
        // If the property is set, only that path is loaded. Otherwise the evaluation file is
        // loaded first, then the default file, and each is skipped when LicenseConfig.load returns
        // null.
        var path = SystemProperties.getProperty("yk.licenseConfPath");
        if (Strings.isEmpty(path)) {
            for (var eval : new boolean[]{true, false}) {
                var source = LicenseConfig.load(getLicenseFile(eval));
                if (source != null) {
                    sources.add(source);
                }
            }
        } else {
            var configuredSource = LicenseConfig.load(new File(path));
            if (configuredSource != null) {
                sources.add(configuredSource);
            }
        }
        setSources(sources);
    }

    /**
     * @param license can be null.
     */
    protected void saveLicense(@Nullable ActivatedLicense license) {
        // The file written matches where loadSources reads: the configured path, or the evaluation
        // or default file depending on whether the license has the evaluation feature.
        if (license == null) {
            return;
        }
        if (SystemProperties.getBoolean("yk.doNotTouchLicenseConf", false)) {
            return;
        }
        var path = SystemProperties.getProperty("yk.licenseConfPath");
        File file;
        if (!Strings.isEmpty(path)) {
            file = new File(path);
        } else {
            var eval = license.features.contains("evaluation");
            file = getLicenseFile(eval);
        }
        LicenseUtil.writeLicenseFile(file, license);
    }

    // Actions

    public final boolean refresh() throws LicenseException2 {
        var license = currentLicense;
        // Only floating licenses are re-activated. setLicense then saves the result, and releases
        // the old license first if the licensee changed.
        if (license != null && license.isFloating()) {
            var request = license.getRequest();
            setLicense(licenseServer.activateTrusted(request));
            return true;
        }
        return false;
    }

    public final boolean returnLicense() {
        var license = currentLicense;
        // With no current license, releaseLicense returns false, so the unlock below is never
        // reached for null.
        var released = releaseLicense(license);
        if (released) {
            license.setLocked(false);
            // The same instance is passed again, so the licensee is unchanged and setLicense does
            // not release it a second time; it only saves the unlocked state and calls the hook.
            setLicense(license);
        }
        return released;
    }

    // Events

    public final void addListener(@NotNull LicenseListener listener) {
        // Adding the same listener twice fails this precondition.
        Preconditions2.requireFalse(listeners.contains(listener));
        listeners.add(listener);
    }

    public final void removeListener(@NotNull LicenseListener listener) {
        listeners.remove(listener);
    }

    private void notifyReleased(@NotNull ActivatedLicense license) {
        listeners.forEach(e -> e.onReleased(license));
    }

    // Alive

    private void startAliveNotifier() {
        // The first ping happens one minute after construction, then one every minute.
        aliveScheduler.scheduleAtFixedRate(this::sendAlive, 1, 1, TimeUnit.MINUTES);
        Logger2.info("Alive notifier has been started");
    }

    private void stopAliveNotifier() {
        aliveScheduler.shutdown();
        Logger2.info("Alive notifier has been stopped");
    }

    private void sendAlive() {
        var license = currentLicense;
        // Only a floating license that is not locked is reported.
        if (license != null && license.isFloating() && !license.isLocked()) {
            licenseServer.isProcessValid(license);
        }
    }
}
