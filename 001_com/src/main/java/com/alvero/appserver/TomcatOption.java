/*
 * Ties a profile to the Tomcat server type; getJvmOptions adds app_name=Tomcat unless an app_name
 * option is already set, while patching and file filtering throw.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class TomcatOption extends ConfigProfile {
    public TomcatOption() {
        super(null, null);
    }

    @NotNull
    @Override
    public ServerType getServerType() {
        return ServerType.TOMCAT;
    }

    @NotNull
    @Override
    public String getAppName() {
        // Must stay free of spaces, since getJvmOptions rejects app names containing one.
        return "Tomcat";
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
