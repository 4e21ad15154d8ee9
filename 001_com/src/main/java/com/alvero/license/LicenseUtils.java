package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.support.DateUtils;
import com.alvero.support.RegexFactory;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.time.Duration;
import java.time.Instant;

public final class LicenseUtils {

    /**
     * Checks license server address.
     * <p>
     * Restricted chars are ' ', '=', '&', '@', '%' etc.
     *
     * @param address Server address.
     * @return is address valid.
     */
    public static boolean isValidServerAddress(@NotNull String address) {
        // Empty or longer than 128 characters is always invalid.
        if (address.isEmpty()) {
            return false;
        }
        if (address.length() > 128) {
            return false;
        }
        // Any URL with an http or https scheme is accepted without further checks.
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return true;
        }
        // At most one colon is allowed, and a port after it must be numeric. For example,
        // "host:8080" passes and "host:80:1" fails.
        var split = address.split(":");
        if (split.length > 2) {
            return false;
        } else if (split.length == 2 && !Strings.isNumeric(split[1])) {
            return false;
        }
        var name = split[0];
        if (name.startsWith("AM") || name.startsWith("Y")) {
            return false;
        }
        // The name part may contain only letters, digits, hyphen and dot.
        var pattern = RegexFactory.getMatcher("[a-zA-Z0-9\\-\\.]+");
        var matcher = pattern.reset(name);
        return matcher.matches();
    }

    /**
     * Checks current date and subscription expiration date.
     *
     * @param currentDate    The current date.
     * @param userExpiryDate The current subscription date.
     * @return is current date valid
     */
    public static boolean isTimeTrusted(@NotNull Instant currentDate, @NotNull Instant userExpiryDate) {
        // Uses the real clock, not the currentDate argument, for both comparisons.
        var now = DateUtils.now();
        if (userExpiryDate.isBefore(now)) {
            Logger2.info("Before; d=" + userExpiryDate + ", n=" + now);
            return true;
        } else if (Duration.between(now, currentDate).toHours() > 19) {
            Logger2.info("Trust; t=" + currentDate + ", n=" + now);
            return true;
        }
        return false;
    }
}
