package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import lombok.SneakyThrows;

import java.util.function.Supplier;

/**
 * Each constant carries a display name. `fromName` matches that name, not the raw `os.name` value.
 */
public enum Platform {
    AIX("AIX"),
    FREEBSD("FreeBSD"),
    HPUX("HP-UX"),
    LINUX("Linux"),
    MAC("macOS"),
    SOLARIS("Solaris"),
    UNKNOWN("Unknown"),
    WINDOWS("Windows"),
    ;

    @Nonnull private final String name;
    /**
     * Cached without synchronization. `setCurrent` overrides detection, and passing null makes the
     * next `getCurrent` detect again.
     */
    @Nullable private static Platform current;

    private Platform(@Nonnull String name) {
        this.name = name;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    @Nonnull
    public static Platform fromName(@Nonnull String name) {
        // Exact, case-sensitive match; anything else gives `UNKNOWN`. "Unknown" maps there as
        // well, so `fromNameOrThrow` throws for it too.
        for (Platform platform : Platform.values()) {
            if (platform.name.equals(name)) {
                return platform;
            }
        }
        return Platform.UNKNOWN;
    }

    @Nonnull
    @SneakyThrows
    public static <E extends Exception> Platform fromNameOrThrow(@Nonnull String osName, @Nonnull Supplier<E> ex) {
        Platform platform = fromName(osName);
        if (!platform.isUnknown()) return platform;
        // `@SneakyThrows` lets a checked `E` be thrown without declaring it.
        throw ex.get();
    }

    public boolean isLinux() {
        return this == LINUX;
    }

    public boolean isMac() {
        return this == MAC;
    }

    /** Menus get no mnemonics on macOS. */
    public boolean isMnemonicDisabled() {
        return isMac();
    }

    public boolean isMacOs() {
        return isMac();
    }

    public boolean isMacOS() {
        return isMac();
    }

    /** The Unix systems other than Linux and macOS (AIX, FreeBSD, HP-UX, Solaris), all running X11 desktops. */
    public boolean isUnix() {
        return this == AIX || this == FREEBSD || this == HPUX || this == SOLARIS;
    }

    /** Java2D's Metal pipeline exists only on macOS. */
    public boolean useMetal() {
        return isMac();
    }

    /** Java2D's OpenGL pipeline is turned on where it is macOS's pipeline for JDKs without Metal. */
    public boolean useOpenGl() {
        return isMac();
    }

    /** Whether the platform gives the application its own native menu with About and Quit, as macOS. */
    public boolean usesNativeAppMenu() {
        return isMac();
    }

    /**
     * {@link #usesNativeAppMenu} under the name of actions/MenuFactory (Exit and About are left out
     * of the window menus where the native application menu holds them, as actions/MenuFactory does
     * at the same places); no licence is involved.
     */
    public boolean isLicensed() {
        return usesNativeAppMenu();
    }

    /** The flags of the older settings class, in its order: macOS, Linux. */
    public boolean flagOne() { return isMacOs(); }
    public boolean flagTwo() { return isLinux(); }

    /** Whether menus go to the macOS screen menu bar rather than into the window. */
    public boolean usesScreenMenuBar() {
        return isMac() && SystemProperties.getBoolean("apple.laf.useScreenMenuBar", false);
    }

    /** Whether painting must be flushed with Toolkit.sync() to show at once, as on X11. */
    public boolean needsToolkitSync() {
        return isLinux();
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public boolean isWindows() {
        return this == WINDOWS;
    }

    @Nonnull
    public static Platform getCurrent() {
        if (current == null) {
            current = detect();
        }
        return current;
    }

    /** The platform this program runs on, as {@link #getCurrent()}. */
    @Nonnull
    public static Platform getInstance() {
        return getCurrent();
    }

    @Nonnull
    public static Platform current() {
        return getCurrent();
    }

    @Nonnull
    public static Platform getHost() {
        return getCurrent();
    }

    @Nonnull
    public static Platform get() {
        return getCurrent();
    }

    @Nonnull
    public static Platform parse(@Nonnull String name) {
        return fromName(name);
    }

    public static final boolean IS_WINDOWS = getCurrent().isWindows();
    public static final boolean IS_MAC = getCurrent().isMac();
    public static final boolean IS_LINUX = getCurrent().isLinux();

    public static void setCurrent(@Nullable Platform current) {
        Platform.current = current;
    }

    @Nonnull
    private static Platform detect() {
        // A missing `os.name` becomes "" and so `UNKNOWN`. Only Linux, macOS and Windows are
        // detected; the other constants come only from `fromName` or `setCurrent`.
        String name = SystemProperties.OS_NAME.get("").toLowerCase();
        if (name.startsWith("linux")) {
            return LINUX;
        } else if (name.startsWith("mac os x")) {
            return MAC;
        } else if (name.startsWith("windows")) {
            return WINDOWS;
        } else {
            return UNKNOWN;
        }
    }
}
