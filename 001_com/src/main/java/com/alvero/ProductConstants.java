/*
 * Build-wide product identity: name, titles, version strings, build hash, documentation location
 * and fixed flags. Every field is a compile-time constant, so the compiler copies its value into
 * each class that reads it, and those classes must be recompiled after a change.
 */
package com.alvero;

public final class ProductConstants {
    public static final String AGENT_NAME = "yjpagent";
    /**
     * The title strings spell out the name and version literally instead of concatenating
     * PRODUCT_NAME and VERSION_SHORT or VERSION_MINOR, so they must be kept in step with those
     * fields by hand.
     */
    public static final String FULL_TITLE = "Acme Java Profiler 2026.3.171";
    public static final String TITLE_MINOR = "Acme Java Profiler 2026.3";
    public static final String TITLE_MINOR_ALT = "Acme Java Profiler 2026.3";
    public static final String PROJECT_EXTENSION = ".yjp";
    public static final String PRODUCT_NAME = "Acme Java Profiler";
    public static final String VERSION_SHORT = "2026.3.171";
    public static final String VERSION_FULL = "2026.3.171.0";
    public static final String VERSION_MINOR = "2026.3";
    public static final long BUILD_TIME_MILLIS = 1783213474984L;
    public static final String CONFIG_PREFIX = "yjp_2026_3";
    public static final String BUILD_HASH = "525ef245b477b16f5ab0b8bd8b400cd6d21c276e";
    public static final String DOC_PATH = "/docs/java-profiler/2026.3/help";
    public static final String DOC_URL = "https://www.acme.example/docs/java-profiler/2026.3/help";
    public static final String IDE_HELP_FILE = "ide2026_3.txt";
    public static final String PROFILER_DIR_NAME = "profiler";
    public static final String FORMAT_VERSION = "1.9";
    public static final String APP_NAME = "Acme Java Profiler";

    public static final boolean FLAG_1 = true;
    public static final boolean FLAG_2 = false;
    public static final boolean FLAG_3 = false;
    public static final boolean FLAG_4 = false;
    public static final boolean FLAG_5 = false;
}
