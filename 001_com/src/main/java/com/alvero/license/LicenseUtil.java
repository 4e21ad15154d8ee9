/*
 * Decodes license key text into validated activated licenses, checks expiry and advanced-platform
 * support, writes license files and classifies tokens. Key text goes through decodeLicenseKey,
 * which normalizes it, checks its format, hex-decodes it and passes it through a native call
 * before parsing. createLicense wraps and validates the result, and parseValidLicense also rejects
 * floating and Shls keys. Platform checks use the prefixes that platformOf derives from a uname
 * line, and only those prefixes trigger throwIfPlatformExpired.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.util2.DateUtils;
import com.alvero.util2.IoUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseUtil {

  /**
   * Builds the request from the decoded token and an ActivationInfo holding the original key text;
   * decode errors propagate from decodeLicenseKey.
   */
  @NotNull
  public static ActivatedLicense createLicense(@NotNull String keyText) {
    License licenseKey = decodeLicenseKey(keyText);
    LicenseKey token = new LicenseKey(licenseKey.token);
    ActivationInfo keyInfo = new ActivationInfo(keyText, false);
    ActivatedLicense res = new ActivatedLicense(token, keyInfo, licenseKey);
    // Listeners registered by the ActivatedLicense constructor run here, so the returned license
    // has already been through them.
    res.validate();
    return res;
  }

  @NotNull
  @SneakyThrows
  public static ActivatedLicense parseValidLicense(@NotNull String keyStr) {
    ActivatedLicense license = createLicense(keyStr);
    if (license.isFloating() || license.isShls()) {
      throw new LicenseException2("Invalid key. This key should be installed to the license server.");
    }
    return license;
  }

  @NotNull
  @SneakyThrows
  public static License decodeLicenseKey(@NotNull String token) {
    // The normalized text, not the caller's original string, is what gets checked and parsed.
    token = LicenseKeyUtils.stripToAlphanumeric(token);
    if (!LicenseKeyUtils.isValidKey(token)) {
      throw new InvalidKeyFormatException();
    }
    try {
      return License.parseEncrypted(token, s -> {
        // parseHex rejects odd-length or non-hex text with IllegalArgumentException.
        byte[] arr = HexFormat.of().parseHex(s);
        return Natives.dmapdcm(arr, false);
      });
    } catch (Exception e) {
      // Only InvalidObjectException becomes ActivationMarkerException, keeping its message or "Bad
      // format"; everything else is rethrown as is.
      if (!(e instanceof InvalidObjectException)) throw e;
      throw new ActivationMarkerException(StringUtils.orDefault(e.getMessage(), "Bad format"));
    }
  }

  /**
   * True for every non-null result of platformOf, since both use the same three prefixes.
   */
  public static boolean isAdvancedPlatform(@NotNull String platform) {
    return platform.startsWith("aix-") || platform.startsWith("freebsd-") || platform.startsWith("linux-ppc-");
  }

  /**
   * Uses the first trimmed line starting with "uname:" and tries AIX, then FreeBSD, then Linux
   * with ppc, in that order. So "uname: Linux ppc64le" gives "linux-ppc-", while "uname: Linux
   * x86_64" or a missing line gives null.
   */
  @Nullable
  public static String platformOf(@Nullable String uname) {
    if (uname == null) return null;
    Optional<String> first = Arrays.stream(uname.split("\n")).map(String::trim).filter(f -> f.startsWith("uname:")).findFirst();
    if (first.isEmpty()) {
      return null;
    }
    String un = first.get();
    if (un.contains("AIX")) {
      return "aix-";
    } else if (un.contains("FreeBSD")) {
      return "freebsd-";
    } else if (un.contains("Linux")) {
      return un.contains("ppc") ? "linux-ppc-" : null;
    } else {
      return null;
    }
  }

  /**
   * Any other platform string comes back unchanged.
   */
  @NotNull
  public static String platformDisplayName(@NotNull String platform) {
    if (platform.startsWith("aix-")) {
      return "AIX";
    } else if (platform.startsWith("freebsd-")) {
      return "FreeBSD";
    } else if (platform.startsWith("linux-ppc-")) {
      return "Linux PPC";
    }
    return platform;
  }

  /**
   * The supplier is called only when the license has expired.
   */
  public static <T extends Exception> void throwIfExpired(@NotNull ActivatedLicense license, @NotNull Supplier<T> exceptionSupplier) throws T {
    if (isExpired(license)) {
      throw exceptionSupplier.get();
    }
  }

  /**
   * Non-advanced platforms always pass; advanced ones need advanced support and an unexpired
   * license.
   */
  public static <T extends Exception> void throwIfPlatformExpired(@NotNull LicenseInfo license, @NotNull String platform, @NotNull Supplier<T> exceptionSupplier)
      throws T {
    if (!isAdvancedPlatform(platform)) return;
    if (!license.isSupportAdvanced() || isExpired(license)) {
      throw exceptionSupplier.get();
    }
  }

  /**
   * Temporary licenses use their expiry, others their support end; isBefore is strict, so a date
   * equal to now does not count as expired.
   */
  private static boolean isExpired(@NotNull LicenseInfo license) {
    if (license.isTemporary()) {
      return license.requireExpiry().isBefore(DateUtils.now());
    } else {
      return license.requireSupportEnd().isBefore(DateUtils.now());
    }
  }

  /**
   * Floating licenses add the serialized info only when locked, while seat licenses always add it;
   * header lines start with "#".
   */
  public static void writeLicenseFile(@NotNull File licenseFile, @NotNull ActivatedLicense license) {
    StringBuilder sb = new StringBuilder();
    sb.append("# Created by ").append("Sample Java Profiler 2024.9-b159").append('\n');
    sb.append("# On ").append(DateUtils.dateTimeFormat.format(DateUtils.now())).append('\n');
    LicenseKey token = license.getRequest();
    if (license.isFloating()) {
      sb.append("# Floating license").append('\n');
      sb.append(token.serialize()).append('\n');
      if (license.isLocked()) {
        sb.append(license.getInfo().serialize());
      }
    } else {
      sb.append("# Seat license").append('\n');
      sb.append(token.serialize()).append('\n');
      sb.append(license.getInfo().serialize());
    }
    IoUtils.tryWriteText(licenseFile, sb.toString());
  }

  /**
   * "*" skips the native check; native codes 0, 1 and 2 map to the three statuses, and any other
   * code throws with the code and input.
   */
  @NotNull
  public static TokenStatus checkToken(@NotNull String str) {
    if ("*".equals(str)) return TokenStatus.VALID_TOKEN;
    int r = Natives.tryToken(str);
    return switch (r) {
      case 0 -> TokenStatus.NOT_A_TOKEN;
      case 1 -> TokenStatus.VALID_TOKEN;
      case 2 -> TokenStatus.INVALID_CHECKSUM;
      default -> throw new UnsupportedOsException(r + " " + str);
    };
  }

  /**
   * The display name follows the given message after a space, then fixed text about needing
   * advanced support.
   */
  @NotNull
  public static String buildPlatformMessage(@NotNull String evaluationMsg, @NotNull String platform) {
    return evaluationMsg + ' ' + LicenseUtil.platformDisplayName(platform) + "\nyou need an active support contract with advanced support level." +
        "\n\nTo get evaluation license for this advanced platform,\nor if you have questions, please contact sales@profiler.example";
  }

  public static @NotNull LicenseEdition getDefaultProduct() {
    return LicenseEdition.YJP;
  }

}
