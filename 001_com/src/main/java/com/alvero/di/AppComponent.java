/*
 * Declares the object graph that the AppModule and AppModule2 bindings feed, with each shared
 * service exposed as a getter under the CoreScope scope. The builder takes an AppModule instance
 * because that module supplies the home and config directories, the run mode and the command-line
 * arguments through its instance methods.
 */
package com.alvero.di;

import com.alvero.ui.IconSet;
import com.alvero.ui.icon.IconLoader;
import com.alvero.prefs.PreferenceStore;

import dagger.Component;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@CoreScope
@Component(modules = {AppModule.class, AppModule2.class})
public interface AppComponent {

    // This getter and getConfigDir return the same File type, so only the ConfParam path type
    // decides which binding answers each one.
    @NotNull
    @ConfParam(type = ConfParam.PathType.APP_HOME)
    File getAppHomeDir();

    @NotNull
    @ConfParam(type = ConfParam.PathType.CONFIG_DIR)
    File getConfigDir();

    @NotNull
    Disposer getDisposer();

    @NotNull
    com.alvero.youmonitor.di.Builder getYoumonitorAdapter();

    @NotNull
    SaveManager getSaveManager();

    @NotNull
    XmlConfigStore getXmlConfigStore();

    @NotNull
    PreferenceStore getRegistry();

    @SuppressWarnings("unused")
    @NotNull
    com.alvero.storage.ConfigStorage getConfigStorage();

    @NotNull
    com.alvero.ui.theme.adapter.Adapter getAdapterFactory();

    @NotNull
    RunMode getContext();

    @NotNull
    IconSet getIconSet();

    @NotNull
    IconLoader getGraphFactory();

    @SuppressWarnings("unused")
    @NotNull
    AppComponent2.SubcomponentBuilder getSubcomponentBuilder();

    @Component.Builder
    interface ComponentBuilder {
        AppComponent build();

        ComponentBuilder setConfig(@NotNull AppModule module);
    }
}
