/*
 * Named thread that stores Core._access$400() in Core.ourCPUTracingOverheadNs, ignoring any
 * Throwable.
 */
package com.alvero.runtime;

final class Core$5 extends Thread {

  Core$5(String name) {
    super(name);
  }

  @Override
  public void run() {
    try {
      Core.ourCPUTracingOverheadNs = Core._access$400();
    } catch (Throwable e) {
    }

  }
}
