package com.alvero.license;

import com.alvero.annotations.NotNull;

/**
 * File names and markers shared by license reading and writing.
 */
public class LicenseConstants {
    @NotNull
    public static final String DEFAULT_FILE_NAME = "am.txt";
    /**
     * Marker that gives some info about format.
     */
    @NotNull
    public static final String KEY_MARKER = "#key=";
}
