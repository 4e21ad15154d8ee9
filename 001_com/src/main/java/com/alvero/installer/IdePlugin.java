/*
 * Base for plugins whose install needs an IDE installation directory. Subclasses supply the
 * executable names, chooser mode and example path, and each gets an IdeDirectoryPage whose File
 * result is that directory.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.FileChooserDialog;

import java.io.File;

public abstract class IdePlugin extends Plugin<File> {
    public IdePlugin(@NotNull ServiceComponent services) {
        super(services);
    }

    @NotNull
    abstract String[] getExecutableNames();

    @NotNull
    abstract FileChooserDialog.ChooserMode getChooserType();

    @NotNull
    abstract String getExample();

    @NotNull
    @Override
    public Page<File> createPage() {
        return new IdeDirectoryPage(this);
    }
}
