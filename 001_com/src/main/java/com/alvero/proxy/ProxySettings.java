/*
 * Holds the current ProxySettings2, installs it as the JVM-wide default ProxySelector and
 * Authenticator, stores it as JSON in settingsDir and tells listeners of each change. setSettings
 * is the path every change takes: it stores the value, replaces both JVM defaults, then notifies.
 * The defaults found at construction are kept so that dispose can put them back.
 */
package com.alvero.proxy;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.disposal.Disposable2;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ag.log.Logger2;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.support.JsonConfig;
import com.alvero.support.SystemProperties;

import java.io.File;
import java.net.Authenticator;
import java.net.ProxySelector;
import java.util.ArrayList;

public final class ProxySettings implements Disposable2, Saveable {
    @NotNull
    private final ArrayList<ProxySettingsListener> listeners;
    @NotNull
    private final File settingsDir;

    @NotNull
    private ProxySettings2 settings;

    /**
     * Both defaults are taken before this object installs its own, so dispose can restore them;
     * the selector is also handed to every ProxyRouter built in setSettings.
     */
    @Nullable2
    private final ProxySelector defaultProxySelector;
    @Nullable2
    private final Authenticator defaultAuthenticator;

    public ProxySettings(
        @NotNull File settingsDir,
        @NotNull SaveManager saveManager,
        @NotNull DisposableContainer disposables
    ) {
        this.listeners = new ArrayList<>();
        this.settingsDir = settingsDir;
        this.settings = new ProxySettings2().withDetect();

        this.defaultProxySelector = ProxySelector.getDefault();
        this.defaultAuthenticator = Authenticator.getDefault();

        // Runs before any listener can be added, so nothing is notified. Detect is installed first,
        // so with no file or unreadable JSON, settings stay on detect with its selector installed.
        setSettings(this.settings);
        load();

        saveManager.register(this);
        disposables.register(this);
    }

    public void addListener(@NotNull ProxySettingsListener listener) {
        // Adding a listener that is already registered fails this precondition instead of
        // registering it twice.
        Preconditions2.requireFalse(listeners.contains(listener));
        listeners.add(listener);
    }

    public void removeListener(@NotNull ProxySettingsListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(@NotNull ProxySettings2 settings) {
        // Iterates over a copy, so a listener that adds or removes listeners from its callback
        // does not disturb this loop.
        for (ProxySettingsListener listener : listeners.toArray(new ProxySettingsListener[0])) {
            listener.proxySettingsChanged(settings);
        }
    }

    private void load() {
        try {
            // When the text holds no JSON value, fromJson returns null and nothing changes; any
            // error, parsing included, is logged and also leaves the current settings in place.
            String json = FileUtils.readTextIfExists(getSettingsFile());
            ProxySettings2 settings = JsonConfig.COMPACT_GSON.fromJson(json, ProxySettings2.class);
            if (settings != null) {
                setSettings(settings);
            }
        } catch (Throwable t) {
            Logger2.error(t);
        }
    }

    @Override
    public void save() {
        final File file = getSettingsFile();
        if (FileUtils.prepareForWrite(file)) {
            FileIo.tryWriteFile(file, JsonConfig.COMPACT_GSON.toJson(settings));
        }
    }

    @Override
    public void dispose() {
        Authenticator.setDefault(defaultAuthenticator);
        ProxySelector.setDefault(defaultProxySelector);
    }

    @NotNull
    public ProxySettings2 getSettings() {
        final ProxySettings2 settings = this.settings;
        if (settings == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return settings;
    }

    public void setSettings(@NotNull ProxySettings2 settings) {
        this.settings = settings;

        // An empty list for this JDK property disables no authentication scheme for HTTPS
        // tunnelling through a proxy, so Basic proxy credentials can be used there.
        SystemProperties.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        // A new router and authenticator are built around each settings object, so the installed
        // defaults match the value stored just above.
        ProxySelector.setDefault(new ProxyRouter(settings, defaultProxySelector));
        Authenticator.setDefault(new ProxyAuthenticator(settings));

        notifyListeners(settings);
    }

    @NotNull
    private File getSettingsFile() {
        return new File(settingsDir, "proxy-20200522.json");
    }
}
