/*
 * Ties a profile to the TomEE server type; getJvmOptions adds app_name=TomEE unless an app_name
 * option is already set, while patching and file filtering throw.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class TomEEOption extends ConfigProfile {
    public TomEEOption() {
        super(null, null);
    }

    @NotNull
    @Override
    public ServerType getServerType() {
        return ServerType.TOMEE;
    }

    @NotNull
    @Override
    public String getAppName() {
        // Must stay free of spaces, since getJvmOptions rejects app names containing one.
        return "TomEE";
    }

    @Override
    public boolean patchFile(File catalinaPath) {
        throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public FileFilter getFileFilter() {
        throw new UnsupportedOperationException();
    }
}
