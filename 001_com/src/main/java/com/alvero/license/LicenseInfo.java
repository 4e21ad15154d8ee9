/*
 * Wraps a License config into read-only license facts: identity strings, flag queries, and the
 * support-end and expiry instants. The constructor copies config fields, then uses the flags to
 * decide which instant becomes the support end and which the expiry. The flag queries use
 * substring checks of the features string against LicenseKeys constants. Listeners registered with
 * addListener run in registration order each time validate is called.
 */
package com.alvero.license;

import com.alvero.InstantUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;

import java.time.Instant;
import java.util.ArrayList;

import static com.alvero.util2.Checks.requireNonNull;
import static com.alvero.license.LicenseKeys.EVALUATION;
import static com.alvero.license.LicenseKeys.FLOATING;
import static com.alvero.license.LicenseKeys.FREE;
import static com.alvero.license.LicenseKeys.MULTI_VERSION;
import static com.alvero.license.LicenseKeys.SHLS;
import static com.alvero.license.LicenseKeys.SUBSCRIPTION;
import static com.alvero.license.LicenseKeys.SUPPORT_ADVANCED;
import static com.alvero.license.LicenseKeys.UNPAID;

public class LicenseInfo {
  protected final @NotNull License config;

  public final @NotNull String edition;
  public final @NotNull Instant issued;
  private final @Nullable Instant supportEnd;
  public final @Nullable Instant expiry;
  private final @NotNull String customer;
  protected final @NotNull String licensee;
  protected final @NotNull String features;
  protected final @NotNull String product;
  private final boolean supportAdvanced;

  private final @NotNull ArrayList<LicenseCallback> listeners = new ArrayList<>();

  public LicenseInfo(@NotNull License config) {
    this.config = config;
    licensee = config.token;
    customer = config.hostId;
    edition = config.licensee;
    features = config.flags;
    product = config.activatedForProduct;
    supportAdvanced = features.contains(SUPPORT_ADVANCED);
    issued = config.start;
    // Instants that fail InstantUtils.isSet become null here, so the accessors below can return
    // null for them.
    Instant expiryOfExpiration = InstantUtils.isSet(config.expiration) ? config.expiration : null;
    Instant expiryOfSupportEnd = InstantUtils.isSet(config.supportEnd) ? config.supportEnd : null;
    LicenseType licenseType = getLicenseType();
    // The evaluation flag takes precedence over the type: such a license gets no support end and
    // an expiry from the expiration. Perpetual licenses keep both instants. A subscription moves
    // its expiration into supportEnd and leaves expiry null, so it is never temporary and its end
    // is read through requireSupportEnd.
    if (features.contains(EVALUATION)) {
      supportEnd = null;
      expiry = expiryOfExpiration;
    }
    else if (licenseType.isPerpetual()) {
      supportEnd = expiryOfSupportEnd;
      expiry = expiryOfExpiration;
    }
    else if (licenseType.isSubscription()) {
      supportEnd = expiryOfExpiration;
      expiry = null;
    }
    else {
      throw new IllegalStateException();
    }
  }

  /**
   * Listeners are kept in a list, so adding the same listener twice makes validate run it twice.
   */
  public final void addListener(@NotNull LicenseCallback listener) {
    listeners.add(listener);
  }

  public final void validate() {
    for (LicenseCallback listener : listeners) {
      listener.execute();
    }
  }

  public final @NotNull License getConfig() {
    return config;
  }

  public final @NotNull String getCustomer() {
    return customer;
  }

  public @NotNull String getLicensee() {
    return licensee;
  }

  public boolean isSupportAdvanced() {
    return supportAdvanced;
  }

  public boolean isFloating() {
    return hasFloatingFlag(features);
  }

  public static boolean hasFloatingFlag(@NotNull String flags) {
    return flags.contains(FLOATING);
  }

  public boolean isFree() {
    return features.contains(FREE);
  }

  public boolean isUnpaid() {
    return hasUnpaidFlag(features);
  }

  public static boolean hasUnpaidFlag(@NotNull String flags) {
    return flags.contains(UNPAID);
  }

  /**
   * A license is temporary only when an expiry survived the constructor, which can happen only for
   * evaluation or perpetual licenses whose expiration passed InstantUtils.isSet.
   */
  public boolean isTemporary() {
    return expiry != null;
  }

  /**
   * Any features string containing "subscription" counts as a subscription; everything else,
   * including evaluation, counts as perpetual.
   */
  public final @NotNull LicenseType getLicenseType() {
    return features.contains(SUBSCRIPTION) ? LicenseType.SUBSCRIPTION : LicenseType.PERPETUAL;
  }

  public boolean isShls() {
    return features.contains(SHLS);
  }

  public boolean isMultiVersion() {
    return features.contains(MULTI_VERSION);
  }

  public final @Nullable Instant getSupportEnd() {
    return supportEnd;
  }

  public final @NotNull Instant requireSupportEnd() {
    if (supportEnd == null) {
      throw new IllegalStateException();
    }
    return supportEnd;
  }

  public final @Nullable Instant getExpiry() {
    return expiry;
  }

  public final @NotNull Instant requireExpiry() {
    if (expiry == null) {
      throw new IllegalStateException();
    }
    return expiry;
  }

  /**
   * Temporary licenses report their expiry and the others report their support end; a license with
   * neither set fails the null check.
   */
  public final @NotNull Instant getEffectiveExpiry() {
    if (expiry != null) {
      return expiry;
    }
    else {
      return requireNonNull(supportEnd);
    }
  }

  /**
   * Returns the rest of the first field that starts with prefix. For example, fields pid_42 and
   * pid_7 with prefix "pid_" give "42"; the result is null when no field matches.
   */
  protected static @Nullable String findValueWithPrefix(@NotNull String[] fields, @NotNull String prefix) {
    for (String field : fields) {
      if (field.startsWith(prefix)) {
        return field.substring(prefix.length());
      }
    }
    return null;
  }

  /**
   * Returns null when no field has the prefix; otherwise returns whatever Strings.parseInteger
   * makes of the remainder.
   */
  public static @Nullable Integer findIntValueWithPrefix(@NotNull String[] fields, @NotNull String prefix) {
    String s = findValueWithPrefix(fields, prefix);
    return s != null ? Strings.parseInteger(s) : null;
  }
}
