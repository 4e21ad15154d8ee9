package com.alvero.settings;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.IntPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;

public final class ProfilerContext {
  @NotNull
  private final ArrayList<SettingsListener> listeners = new ArrayList<>();

  @NotNull
  private final BooleanPreference showExitConfirmation;
  @NotNull
  private final BooleanPreference helpbarShown;
  @NotNull
  private final IntPreference openSnapshotOption;
  @NotNull
  private final IntPreference downloadSnapshotOption;
  @NotNull
  public final BooleanPreference deobfuscateSessions;
  /** deobfuscateSessions under the name of the snapshot list's check box ("configure deobfuscator before opening"). */
  @NotNull
  public final BooleanPreference configureDeobfuscator;
  /**
   * The shared key prefix for the find options. For example, the case flag is stored under
   * "find-object-by-pattern.case-sensitive".
   */
  @NotNull
  private final static String findObjectByPatternPrefix = "find-object-by-pattern";
  @NotNull
  public final BooleanPreference findCaseSensitive;
  @NotNull
  public final BooleanPreference findInSet;
  @NotNull
  public final BooleanPreference findInStrings;
  @NotNull
  public final BooleanPreference findInCharArrays;
  @NotNull
  public final BooleanPreference findInByteArrays;
  @NotNull
  public final StringSetting findByteArrayEncoding;
  @NotNull
  public final StringSetting findPattern;
  @NotNull
  public final LocalizedString findAvailablePatterns;
  /**
   * The find-strings options under the names actions/FindStringsByPatternAction reads, in the order
   * its filter takes them: pattern, case, in strings, in char[], in byte[] and their encoding.
   */
  @NotNull
  public final StringSetting pattern;
  @NotNull
  public final BooleanPreference caseSensitive;
  @NotNull
  public final BooleanPreference wholeWord;
  @NotNull
  public final BooleanPreference useRegex;
  @NotNull
  public final BooleanPreference limitEnabled;
  @NotNull
  public final StringSetting limit;

  @NotNull
  private final BooleanPreference trustAllSslCertificates;



  public ProfilerContext(@NotNull PreferenceStore prefStore)
  {
    if (prefStore == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    showExitConfirmation = new BooleanPreference(prefStore, "show-exit-confirmation", true);
    helpbarShown = new BooleanPreference(prefStore,"helpbar-shown", true);
    openSnapshotOption = new IntPreference(prefStore, "snapshot.open.option",
        OpenSnapshotOption.ASK_TO_OPEN_SNAPSHOT.getCode());
    downloadSnapshotOption = new IntPreference(prefStore, "snapshot.download.option",
        DownloadSnapshotOption.ASK_TO_DOWNLOAD_SNAPSHOT.getCode());
    deobfuscateSessions = new BooleanPreference(prefStore, "sessions.deobfuscate", false);
    configureDeobfuscator = deobfuscateSessions;

    findCaseSensitive = new BooleanPreference(prefStore, findObjectByPatternPrefix + ".case-sensitive", false);
    findInSet = new BooleanPreference(prefStore, findObjectByPatternPrefix + ".find-in-set", false);
    findInStrings = new BooleanPreference(prefStore, findObjectByPatternPrefix + ".in-strings",  true);
    findInCharArrays = new BooleanPreference(prefStore, findObjectByPatternPrefix + ".in-char-arrays", false);
    findInByteArrays = new BooleanPreference(prefStore, findObjectByPatternPrefix + ".in-byte-arrays", false);
    // No default is passed here, unlike the boolean find options.
    findByteArrayEncoding = new StringSetting(prefStore, findObjectByPatternPrefix + ".in-byte-arrays.encoding");
    findPattern = new StringSetting(prefStore, findObjectByPatternPrefix + ".pattern");
    findAvailablePatterns = new LocalizedString(prefStore, findObjectByPatternPrefix + ".available-patterns");
    // Each of these six names refers to the same instance as the find field it is assigned from. A
    // write through one name therefore changes the same stored key. For example, useRegex reads
    // and writes "find-object-by-pattern.in-char-arrays".
    pattern = findPattern;
    caseSensitive = findCaseSensitive;
    wholeWord = findInStrings;
    useRegex = findInCharArrays;
    limitEnabled = findInByteArrays;
    limit = findByteArrayEncoding;

    trustAllSslCertificates = new BooleanPreference(prefStore, "trust-all-ssl-certificates", false);
  }

  public void addListener(@NotNull SettingsListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Registering the same listener twice is rejected, so each listener gets at most one onChange
    // call per change. contains compares with equals.
    Preconditions2.requireFalse(listeners.contains(listener));

    listeners.add(listener);
  }

  public void removeListener(@NotNull SettingsListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Removing a listener that was never added leaves the list unchanged, because ArrayList.remove
    // just returns false.
    listeners.remove(listener);
  }

  public boolean isHelpbarShown() {
    return helpbarShown.getValue();
  }

  public void setHelpbarShown(boolean b) {
    // Returns early when the value is unchanged, which avoids both the write and the notification.
    // For example, calling setHelpbarShown(true) while the stored value is true does nothing.
    if (isHelpbarShown() == b) return;
    helpbarShown.setValue(b);

    notifyListeners();
  }

  public boolean isShowHelpBar() {
    return isHelpbarShown();
  }

  public void setShowHelpBar(boolean b) {
    setHelpbarShown(b);
  }

  private void notifyListeners() {
    for (SettingsListener listener : listeners) {
      listener.onChange();
    }
  }

  public boolean isShowExitConfirmation() {
    return showExitConfirmation.getValue();
  }

  public void setShowExitConfirmation(boolean b) {
    // Writes directly and notifies no listener, unlike setHelpbarShown.
    showExitConfirmation.setValue(b);
  }

  public boolean isConfirmExit() {
    return isShowExitConfirmation();
  }

  public void setConfirmExit(boolean b) {
    setShowExitConfirmation(b);
  }

  @NotNull
  public OpenSnapshotOption getOpenSnapshotOption() {
    // Maps the saved code back to a constant by a linear search over values(). A saved 2 gives
    // OPEN_SNAPSHOT. A saved 1, or any code that matches no constant, such as 7, gives
    // ASK_TO_OPEN_SNAPSHOT.
    int code = openSnapshotOption.getValue();
    for (OpenSnapshotOption option : OpenSnapshotOption.values()) {
      if (option.getCode() == code) {
        OpenSnapshotOption option1 = option;
        if (option1 == null) {
          throw new IllegalStateException("Method must not return null");
        }

        return option1;
      }
    }

    OpenSnapshotOption option = OpenSnapshotOption.ASK_TO_OPEN_SNAPSHOT;
    if (option == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return option;
  }

  public void setOpenSnapshotOption(@NotNull OpenSnapshotOption option) {
    if (option == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Only the numeric code is saved. Renumbering the constants would therefore change how
    // existing saved values are read.
    openSnapshotOption.setValue(option.getCode());
  }

  @NotNull
  public DownloadSnapshotOption getDownloadSnapshotOption() {
    // Same lookup as getOpenSnapshotOption. A saved 2 gives DOWNLOAD_SNAPSHOT, and any code with
    // no match gives ASK_TO_DOWNLOAD_SNAPSHOT.
    int code = downloadSnapshotOption.getValue();
    for (DownloadSnapshotOption option : DownloadSnapshotOption.values()) {
      if (option.getCode() == code) {
        DownloadSnapshotOption option1 = option;
        if (option1 == null) {
          throw new IllegalStateException("Method must not return null");
        }

        return option1;
      }
    }

    DownloadSnapshotOption option = DownloadSnapshotOption.ASK_TO_DOWNLOAD_SNAPSHOT;
    if (option == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return option;
  }

  public void setDownloadSnapshotOption(@NotNull DownloadSnapshotOption option) {
    if (option == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    downloadSnapshotOption.setValue(option.getCode());
  }

  public boolean isDeobfuscateSessions() {
    return deobfuscateSessions.getValue();
  }

  public boolean isDeobfuscatorEnabled() {
    return isDeobfuscateSessions();
  }

  public boolean isTrustAllSslCertificates() {
    return trustAllSslCertificates.getValue();
  }

  public void setTrustAllSslCertificates(boolean b) {
    this.trustAllSslCertificates.setValue(b);
  }

  public boolean isTrustAllCertificates() {
    return isTrustAllSslCertificates();
  }

  public void setTrustAllCertificates(boolean b) {
    setTrustAllSslCertificates(b);
  }

  /**
   * The connection setting that an HTTP request to the licence server takes from here: whether
   * every SSL certificate is trusted.
   */
  public boolean getConnectionSettings() {
    // The only value it returns is the trust-all flag from the "trust-all-ssl-certificates" key.
    return isTrustAllSslCertificates();
  }

  /** getConnectionSettings under the name of actions/PingWebsiteAction. */
  public boolean getNetworkSettings() {
    return getConnectionSettings();
  }

  /**
   * The user agent that the launcher set for this process's HTTP requests, or null if none was set.
   */
  @Nullable
  public String getUserAgent() {
    return SystemProperties.get("http.agent");
  }
}
