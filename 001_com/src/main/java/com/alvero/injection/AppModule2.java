/*
 * Builds the application-wide singletons, each once per component, from static provides methods.
 * Dagger orders construction by parameters: asking for IconSet first builds Gateway, which first
 * builds a ResourceOpener. Shared instances tie the graph together: ProxySettings and
 * PreferenceStore receive the same SaveManager, and ConfigStore and ProxySettings receive the same
 * CONFIG_DIR file. Both executors register their shutdown with the shared disposer as they are
 * built, so disposing it stops both.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.resource.ClassResourceLoader;
import com.alvero.resource.ResourceOpener;
import com.alvero.proxy.ProxySettings;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.theme.scale.Router;
import com.alvero.ae.theme.scale.UiScaleFactory;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.concurrent.ErrorHandlingScheduledExecutor;
import com.alvero.ag.concurrent.ErrorHandlingExecutor;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ag.log.Logger2;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Module
public interface AppModule2 {

    @Provides
    @AppScope
    @NotNull
    static DisposableContainer provideDisposer() {
        return new DisposableContainer();
    }

    @Provides
    @AppScope
    @NotNull
    static Router provideRouter(final @NotNull UiMode mode) {
        // The Router is chosen by UiScaleFactory from the UiMode that AppConfigModule provides.
        return UiScaleFactory.create(mode);
    }

    @Provides
    @AppScope
    @NotNull
    static ProxySettings provideStore(
        @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) final @NotNull File confDir,
        final @NotNull SaveManager saver, final @NotNull DisposableContainer disposer
    ) {
        return new ProxySettings(confDir, saver, disposer);
    }

    @Provides
    @AppScope
    @NotNull
    static IconSet provideWrapper(final @NotNull Gateway gateway) {
        return new IconSet(gateway);
    }

    @Provides
    @AppScope
    @NotNull
    static Gateway provideGateway(final @NotNull ResourceOpener binding) {
        return new Gateway(binding);
    }

    @Provides
    @AppScope
    @NotNull
    static PreferenceStore provideRegistry(final @NotNull ConfigStore xmlConfigs, final @NotNull SaveManager saver) {
        return new PreferenceStore(xmlConfigs, saver);
    }

    @Provides
    @AppScope
    @NotNull
    static ResourceOpener provideBinding() {
        // Gateway, and through it IconSet, receive this ResourceOpener.
        return new ClassResourceLoader();
    }

    @Provides
    @AppScope
    @NotNull
    static SaveManager provideSaver() {
        return new SaveManager();
    }

    @Provides
    @AppScope
    @NotNull
    static ConfigStore provideXmlConfigs(
        @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) final @NotNull File confDir
    ) {
        return new ConfigStore(confDir);
    }

    @Provides
    @AppScope
    @NotNull
    static ThreadPoolExecutor provideThreadPool(final @NotNull DisposableContainer disposer) {
        // These are cached-pool arguments: zero core threads, no thread limit and a
        // SynchronousQueue. Each task is therefore handed straight to an idle thread or gets a new
        // thread, and idle threads end after 60 seconds.
        final ErrorHandlingExecutor executor = new ErrorHandlingExecutor(
            0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(), DaemonThreadFactory.INSTANCE
        );
        // Task failures in this pool go to Logger2.error, whereas the scheduler below passes them
        // to SwingUtils2.showError.
        executor.setErrorHandler(Logger2::error);
        // Once the disposer runs this, the pool refuses new tasks, while tasks already running are
        // allowed to finish.
        disposer.register(executor::shutdown);
        return executor;
    }

    @Provides
    @AppScope
    @NotNull
    static ScheduledExecutorService provideScheduler(final @NotNull DisposableContainer disposer) {
        // Uses one worker per available processor, for example 8 on an eight-core machine. The
        // count is logged only once because the binding is scoped.
        final int threadCount = Runtime.getRuntime().availableProcessors();
        Logger2.info("Scheduled worker count=" + threadCount);
        final ErrorHandlingScheduledExecutor executor = new ErrorHandlingScheduledExecutor(
            threadCount, DaemonThreadFactory.INSTANCE
        );
        // With this policy a cancelled delayed task leaves the work queue at once, instead of
        // staying there until its delay runs out.
        executor.setRemoveOnCancelPolicy(true);
        executor.setErrorHandler(SwingUtils2::showError);
        disposer.register(executor::shutdown);
        return executor;
    }

}
