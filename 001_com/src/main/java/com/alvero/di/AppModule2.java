/*
 * Lists how the core services are built and how they depend on one another. The config directory
 * feeds XmlConfigStore and ConfigStorage, and a single SaveManager binding serves both the
 * preference store and the config storage. ResourceLoader feeds IconLoader, which in turn feeds
 * IconSet. Every binding here is marked with CoreScope and declared non-null.
 */
package com.alvero.di;

import com.alvero.resource.ResourceLoader;
import com.alvero.resources.UiContext;
import com.alvero.ui.IconSet;
import com.alvero.ui.icon.IconLoader;
import com.alvero.prefs.PreferenceStore;

import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface AppModule2 {

    @Provides
    @com.alvero.di.CoreScope
    @NotNull
    static XmlConfigStore provideXmlConfigs(@ConfParam(type = ConfParam.PathType.CONFIG_DIR) @NotNull File configDir) {
        return new XmlConfigStore(configDir);
    }

    @Provides
    @CoreScope
    @NotNull
    static PreferenceStore provideRegistry(@NotNull XmlConfigStore configs, @NotNull SaveManager saver) {
        return new PreferenceStore(configs, saver);
    }

    @Provides
    @CoreScope
    @NotNull
    static com.alvero.storage.ConfigStorage provideConfigStorage(@ConfParam(type = ConfParam.PathType.CONFIG_DIR) @NotNull File configDir,
                                    @NotNull SaveManager saver, @NotNull Disposer disposer) {
        return new com.alvero.storage.ConfigStorage(configDir, saver, disposer);
    }


    @Provides
    @CoreScope
    @NotNull
    static Disposer provideDisposer() {
        return new Disposer();
    }


    @Provides
    @CoreScope
    @NotNull
    static com.alvero.ui.theme.adapter.Adapter provideAdapter(@NotNull RunMode context) {
        return com.alvero.ui.theme.adapter.Adapters.forRunMode(context);
    }

    @Provides
    @CoreScope
    @NotNull
    static SaveManager provideSaver() {
        return new SaveManager();
    }

    @Provides
    @CoreScope
    @NotNull
    static ResourceLoader provideSettings()  {
        return new UiContext();
    }

    @Provides
    @CoreScope
    @NotNull
    static IconLoader provideIconLoader(@NotNull ResourceLoader settings)  {
        return new IconLoader(settings);
    }


    @Provides
    @CoreScope
    @NotNull
    static IconSet provideIconSet(@NotNull IconLoader graphicsFactory)  {
        return new IconSet(graphicsFactory);
    }


}
