/*
 * Process exit statuses, each pairing the numeric code returned to the operating system with a
 * readable description.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;

public enum ExitCode {

  OK(0, "OK"),
  /**
   * Declaration order does not follow the codes, so ordinal() differs from getCode(). For example,
   * RESTART has ordinal 1 but code 19.
   */
  RESTART(19, "Restart"),

  EULA_REJECTED(1, "EULA is rejected"),
  ERROR(2, "Error"),
  INVALID_WINDOWS_TMP_DIR(3, "Invalid Windows TEMP directory"),
  INVALID_COMMAND_LINE(4, "Invalid command line"),
  BAD_LICENSE(5, "Bad license")
  ;

  private final int code;
  @NotNull
  private final String description;

  ExitCode(int code, @NotNull String description) {
    this.code = code;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  @NotNull
  public String getDescription() {
    return this.description;
  }
}
