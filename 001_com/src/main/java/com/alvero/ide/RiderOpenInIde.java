/*
 * Plugin installer for one IDE type. It supplies the plugin type and chooser directory constant
 * used by the IdePluginInstaller base class and delegates installation of a bundled plugin jar
 * resolved under the application home.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.launch.CommandLineBuilder;
import com.alvero.ui.FileDialogChooser;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RiderOpenInIde extends IdePluginInstaller {
    public RiderOpenInIde(@NotNull AppComponent2 session) {
        super(session);
    }

    @Override
    @NotNull
    IdeType getPluginType() {
        return IdeType.RIDER;
    }

    @Override
    @NotNull
    FileDialogChooser.ChooserDirectory getPluginDirectory() {
        return FileDialogChooser.ChooserDirectory.RIDER_PLUGIN_DIR;
    }

    @Override
    @NotNull
    public Runnable install(@Nullable Object file) {
        // The untyped argument is cast to File, so a value of another type throws
        // ClassCastException, while null passes through to installPlugin.
        return this.installPlugin((File)file);
    }

    @NotNull
    public Runnable installPlugin(@Nullable File file) {
        // The jar path is resolved relative to the home path. The string array and the trailing
        // names are passed unchanged to installPluginJar, which defines how they are used.
        return installPluginJar(file, CommandLineBuilder.resolveHomePath("lib/rider-plugin/alvero-for-rider.jar"), new String[]{"Rider"},
                "Rider2019.3",
                "Rider2020.1",
                "Rider2020.2",
                "Rider2020.3",
                "Rider2021.1",
                "Rider2021.2",
                "Rider2021.3",
                "Rider2022.1",
                "Rider2022.2",
                "Rider2022.3",
                "Rider2023.1",
                "Rider2023.2",
                "Rider2023.3",
                "Rider2024.1",
                "Rider2024.2"
        );
    }
}
