/*
 * Owns the JVM-wide proxy setup: it installs a ProxySelector and an Authenticator built from the
 * current ProxySettings, saves those settings as JSON and notifies listeners of each change. The
 * constructor captures the JVM's existing defaults, installs detect settings and then loads saved
 * settings over them. dispose puts the captured defaults back.
 */
package com.alvero.proxy;

import com.alvero.di.Disposable2;
import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.di.Savable;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.IoUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;

import java.io.File;
import java.net.Authenticator;
import java.net.ProxySelector;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProxyManager implements Savable, Disposable2 {
    @NotNull private final ArrayList<ProxyListener> listeners;
    @NotNull private final File directory;
    @NotNull private ProxySettings settings;
    @Nullable private final ProxySelector defaultProxySelector;
    @Nullable private final Authenticator defaultAuthenticator;

    public ProxyManager(@NotNull File dirInUserHome, @NotNull SaveManager saveManager, @NotNull Disposer disposer) {
        listeners = new ArrayList<>();
        directory = dirInUserHome;
        settings = new ProxySettings().withDetect();

        // These are captured before any setSettings call, so they hold the JVM's own defaults;
        // dispose restores them, and each new selector receives the captured selector.
        defaultProxySelector = ProxySelector.getDefault();
        defaultAuthenticator = Authenticator.getDefault();
        // Detect is installed first. If reading fails or the file holds no JSON, settings stay at
        // detect with its selector and authenticator installed.
        setSettings(settings);
        load();
        saveManager.register(this);
        disposer.register(this);
    }

    public void addListener(@NotNull ProxyListener listener) {
        // Adding the same listener twice goes to Checks.fail.
        if (listeners.contains(listener)) {
            Checks.fail();
        }
        listeners.add(listener);
    }

    public void removeListener(@NotNull ProxyListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(@NotNull ProxySettings settings) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        ProxyListener[] array = listeners.toArray(new ProxyListener[0]);
        for (ProxyListener listener : array) {
            listener.proxySettingsChanged(settings);
        }
    }

    /**
     * Any failure, such as a missing file or malformed JSON, is logged and leaves the current
     * settings; a null result from Gson is ignored as well.
     */
    private void load() {
        try {
            String json = FileUtils.readText(getSettingsFile());
            ProxySettings settings = JsonSupport.gson.fromJson(json, ProxySettings.class);
            if (settings != null) {
                setSettings(settings);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void save() {
        File file = getSettingsFile();
        if (FileUtils.prepareParentDir(file)) {
            IoUtils.tryWriteText(file, JsonSupport.gson.toJson(settings));
        }
    }

    @Override
    public void dispose() {
        Authenticator.setDefault(defaultAuthenticator);
        ProxySelector.setDefault(defaultProxySelector);
    }

    @NotNull
    public ProxySettings getSettings() {
        return settings;
    }

    /**
     * The settings are stored before the JVM defaults are replaced, and listeners are notified
     * last, so getSettings already returns the new value.
     */
    public void setSettings(@NotNull ProxySettings v) {
        settings = v;
        // With an empty disabledSchemes list the JDK allows Basic authentication for HTTPS proxy
        // tunnels, which it otherwise disables.
        SystemProperties.set("jdk.http.auth.tunneling.disabledSchemes", "");
        ProxySelector.setDefault(new ProxySelectorImpl(v, defaultProxySelector));
        Authenticator.setDefault(new ProxyAuthenticator(v));
        notifyListeners(v);
    }

    @NotNull
    private File getSettingsFile() {
        return new File(directory, "proxy-20200522.json");
    }
}
