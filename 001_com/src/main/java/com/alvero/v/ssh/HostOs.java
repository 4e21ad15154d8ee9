/*
 * Kinds of operating system, some split by CPU family, that a host can be classed as, with UNKNOWN
 * for the rest.
 */
package com.alvero.v.ssh;

public enum HostOs {
  LINUX_ARM,
  LINUX_RISCV,
  LINUX_X86,
  MAC_OS,
  WINDOWS,
  UNKNOWN,
}
