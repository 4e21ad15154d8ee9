/*
 * Declares the application-wide Dagger graph, built through its Builder from an AppConfigModule
 * instance plus the static bindings of AppModule2. Each getter hands out one binding. Bindings
 * marked with the app scope in AppModule2 are made once per component and shared, so the disposer
 * returned here is the same container that both executors and ProxySettings were handed. The last
 * two getters return builders for child graphs that inherit these bindings.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.proxy.ProxySettings;
import com.alvero.ui.IconSet;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.theme.scale.Router;
import com.alvero.ag.disposal.DisposableContainer;

import dagger.Component;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

@Component(modules = {AppConfigModule.class, AppModule2.class})
@AppScope
public interface AppComponent {

    @NotNull
    DisposableContainer getDisposer();

    // The same disposer, under the names the main window manager and the UI control server use.
    @NotNull
    DisposableContainer getOwner();

    @NotNull
    DisposableContainer getLifecycle();

    @NotNull
    Router getRouter();

    @NotNull
    ProxySettings getStore();

    /** getStore under the name of actions/MenuFactory. */
    @NotNull
    default ProxySettings getProxyConfig() { return getStore(); }

    @NotNull
    IconSet getWrapper();

    @NotNull
    Gateway getGateway();

    @NotNull
    UiMode getSettings();

    // The APP_HOME qualifier makes this a different key from getConfigDir's CONFIG_DIR, even
    // though both return File; the qualifier value alone decides which binding Dagger resolves.
    @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME)
    @NotNull
    File getAppHome();

    @NotNull
    PreferenceStore getRegistry();

    @NotNull
    SaveManager getSaver();

    @NotNull
    ConfigStore getXmlConfigs();

    @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR)
    @NotNull
    File getConfigDir();

    @NotNull
    ThreadPoolExecutor getExecutor();

    @NotNull
    ScheduledExecutorService getScheduler();


    // Subcomponents
    @NotNull
    ServiceComponent.Builder getMode();

    // Fully qualified because it names a different type that is also called AppComponent.
    @NotNull
    com.alvero.youmonitor.injection.AppComponent.Builder getMonitor();


    @Component.Builder
    interface Builder {

        /**
         * Supplies the module whose instance methods, such as provideConfigDir and provideMode,
         * the generated factories call when these values are first needed.
         */
        Builder withParams(@NotNull AppConfigModule acm);

        AppComponent build();

    }

}
