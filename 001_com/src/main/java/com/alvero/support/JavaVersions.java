/*
 * Parses Java version text into a major version number and classifies VM version strings by
 * substring markers. parseJavaVersion finds the quoted version in version output and hands it to
 * parseMajorVersion, and checkAttachAllowed and isJava11OrLater apply their range tests to that
 * number.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public final class JavaVersions {
    public static int parseMajorVersion(@NotNull String version) {
        int major;
        // The legacy scheme puts the major number after a leading "1.", so that prefix is skipped;
        // 0 is the parse fallback and negative results are raised to 0.
        if (version.startsWith("1.")) {
            major = Strings.parseIntOrDefault(version.substring(2), 0);
        } else {
            major = Strings.parseIntOrDefault(version, 0);
        }
        return Math.max(major, 0);
    }

    public static boolean isIbmJ9(@NotNull String javaVmVersionProperty) {
        // A string holding both markers is classified by isOpenJ9 only.
        return javaVmVersionProperty.contains("IBM J9 VM") && !isOpenJ9(javaVmVersionProperty);
    }

    public static boolean isOpenJ9(@NotNull String javaVmVersionProperty) {
        return javaVmVersionProperty.contains("OpenJ9");
    }

    public static boolean isJava11OrLater(@NotNull String javaRuntimeVersionProperty) {
        return parseJavaVersion(javaRuntimeVersionProperty) >= 11;
    }

    // returns true when attaching to this Java version is not supported
    public static boolean checkAttachAllowed(@NotNull String version, @Nullable2 PortHolder javaVersion) {
        int intVersion = JavaVersions.parseJavaVersion(version);
        if (javaVersion != null) {
            javaVersion.set(intVersion);
        }
        boolean allowAnyVersion = SystemProperties.getBooleanProperty("yjp.allow-attach-to-newer-java", false);
        // && binds tighter than ||: versions below 8 are always refused, versions above 26 only
        // when the property is false; e.g. 27 with the property unset returns true and 17 returns
        // false.
        return intVersion < 8 || intVersion > 26 && !allowAnyVersion;
    }

    public static int parseJavaVersion(@NotNull String version) {
        // The openjdk prefix is tried first; the text after the opening quote, such as 11.0.2
        // followed by the rest of the output, goes to parseMajorVersion.
        String[] prefixes = {
                "openjdk version \"",
                "java version \"",
        };
        for (String prefix : prefixes) {
            int index = version.indexOf(prefix);
            if (index >= 0) {
                return JavaVersions.parseMajorVersion(version.substring(index + prefix.length()));
            }
        }
        // 0 when neither prefix occurs, which checkAttachAllowed treats as unsupported because it
        // is below 8.
        return 0;
    }
}
