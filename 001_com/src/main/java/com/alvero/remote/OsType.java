/*
 * Platform constants held by RemoteController's nullable platform field.
 */
package com.alvero.remote;

public enum OsType {
  LINUX_ARM,
  LINUX_PPC,
  LINUX_X86,
  MAC_OS,
  WINDOWS,
  UNKNOWN
}
