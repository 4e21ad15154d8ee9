/*
 * Holds the cleaned license text returned on activation together with a lock flag. parse sets the
 * flag when any line, once trimmed, starts with #shls_lock; it then cleans and validates the text
 * through LicenseText and returns null if validation fails.
 */
package com.alvero.p;

import com.alvero.ag.NumberParser;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class ActivationRecord {
    @NotNull
    private final String licenseText;
    private final boolean locked;

    public ActivationRecord(@NotNull String str, boolean z) {
        this.licenseText = str;
        this.locked = z;
    }

    @NotNull
    public String getLicenseText() {
        return this.licenseText;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Nullable
    public static ActivationRecord parse(@NotNull String str) {
        // Any single matching line sets the flag; the marker's position in the text does not
        // matter.
        boolean z = false;
        for (String str2 : str.split("\n")) {
            if (str2.trim().startsWith("#shls_lock")) {
                z = true;
            }
        }
        String clean = LicenseText.clean(str);
        if (LicenseText.isValid(clean)) {
            return new ActivationRecord(clean, z);
        }
        return null;
    }

    /**
     * Writes the #shls_lock marker first when locked, then the cleaned license text wrapped at
     * width 60 and joined with newline separators.
     */
    @NotNull
    public final String serialize() {
        StringBuilder builder = new StringBuilder();
        if (this.locked) {
            builder.append("#shls_lock");
        }
        NumberParser.appendLines(builder, NumberParser.joinLines(NumberParser.wrap(LicenseText.clean(this.licenseText), 60), "\n", false), "\n");
        return builder.toString();
    }
}
